package javax.microedition.media;

/**
 * Factory for players.
 */
public class Manager {

    /**
     * Creates a player for the locator; only audio capture is supported.
     * 
     * @param locator "capture://audio"
     * @return an {@link AudioRecorderPlayer}
     */
    public static Player createPlayer(String locator) {
        if (!"capture://audio".equals(locator)) {
            throw new IllegalArgumentException("Unsupported locator " + locator);
        }
        return new AudioRecorderPlayer(locator);
    }
}
