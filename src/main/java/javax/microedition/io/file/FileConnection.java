package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * A connection to a file or directory, named by a file:/// URL.
 */
public interface FileConnection extends StreamConnection {

    public long availableSize();

    public boolean canRead();

    public void create() throws IOException;

    public void delete() throws IOException;

    public boolean exists();

    /**
     * @return the size in bytes, or -1 if the file does not exist
     */
    public long fileSize();

    public String getName();

    public String getURL();

    public void mkdir();

    public OutputStream openOutputStream() throws IOException;

    public OutputStream openOutputStream(long byteOffset) throws IOException;

    public void rename(String newName) throws IOException;
}
