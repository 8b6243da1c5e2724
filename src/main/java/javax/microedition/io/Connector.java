package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.file.FileConnectionJ2SE;

/**
 * Factory for connections: http and https URLs open a {@link HttpConnectionJ2SE}, file URLs a
 * {@link FileConnectionJ2SE}.
 */
public class Connector {

    /** Access mode: read only. */
    public static final int READ = 1;

    /** Access mode: write only. */
    public static final int WRITE = 2;

    /** Access mode: read and write. */
    public static final int READ_WRITE = READ | WRITE;

    /**
     * Opens a connection in READ_WRITE mode.
     */
    public static StreamConnection open(String name) throws IOException {
        return open(name, READ_WRITE);
    }

    /**
     * Opens a connection in the given mode, without timeouts.
     */
    public static StreamConnection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    /**
     * Opens a connection in the given mode.
     * 
     * @throws ConnectionNotFoundException if the protocol is neither http, https nor file
     */
    public static StreamConnection open(String name, int mode, boolean timeouts) throws IOException {
        if (name.startsWith("http:") || name.startsWith("https:")) {
            return new HttpConnectionJ2SE(name, mode, timeouts);
        }
        if (name.startsWith("file:")) {
            return new FileConnectionJ2SE(name, mode);
        }
        throw new ConnectionNotFoundException(name);
    }
}
