package javax.microedition.media;

/**
 * A control of a {@link Player}, as returned by {@link Player#getControl(String)}.
 */
public interface Control {
}
