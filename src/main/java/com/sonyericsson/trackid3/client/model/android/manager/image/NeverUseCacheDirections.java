package com.sonyericsson.trackid3.client.model.android.manager.image;

/**
 * The <code>NeverUseCacheDirections</code> is a singleton
 * {@link ImageHandlingDirections} that forces operations to ignoring of any
 * existing image cache (both in-memory and file-system. The default
 * implementation of decoding and transformation is used.
 */
public class NeverUseCacheDirections extends AbstractImageHandlingDirections {

    /**
     * Both cache flags stay false, so every fetch downloads and the downloaded bytes are written
     * to neither cache.
     */
    private static ImageHandlingDirections instance = new NeverUseCacheDirections();

    /**
     * Gets the singleton instance.
     * @return The singleton instance.
     */
    public static ImageHandlingDirections getInstance() {
        return instance;
    }

    /**
     * Hidden constructor for Singleton.
     */
    protected NeverUseCacheDirections() {
        super();
    }

}
