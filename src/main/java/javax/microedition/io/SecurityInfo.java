package javax.microedition.io;

/**
 * Information about a secure connection.
 */
public interface SecurityInfo {
}
