package javax.microedition.midlet;

/**
 * The application an engine gets its resources from.
 */
public abstract class MIDlet {
}
