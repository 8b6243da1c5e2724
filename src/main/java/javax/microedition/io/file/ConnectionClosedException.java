package javax.microedition.io.file;

/**
 * Thrown when a method is called on a closed connection.
 */
public class ConnectionClosedException extends RuntimeException {
}
