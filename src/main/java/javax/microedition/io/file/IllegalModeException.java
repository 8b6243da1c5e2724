package javax.microedition.io.file;

/**
 * Thrown when a method needs an access mode the connection was not opened with.
 */
public class IllegalModeException extends RuntimeException {
}
