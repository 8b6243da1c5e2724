package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A connection with a stream to read from.
 */
public interface StreamConnection {

    public InputStream openInputStream() throws IOException;

    public void close() throws IOException;
}
