package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when no connection can be made for the target's protocol.
 */
public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
