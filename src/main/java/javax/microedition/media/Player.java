package javax.microedition.media;

/**
 * Plays or captures media; created by {@link Manager#createPlayer(String)}.
 */
public interface Player {

    public void realize();

    public void start();

    public void close();

    /**
     * @param controlType the control's name, e.g. "RecordControl"
     * @return the control, or null if the player has none of that type
     */
    public Control getControl(String controlType);
}
