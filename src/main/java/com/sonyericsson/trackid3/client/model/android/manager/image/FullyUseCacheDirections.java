package com.sonyericsson.trackid3.client.model.android.manager.image;

/**
 * The <code>FullyUseCacheDirections</code> is a singleton
 * {@link ImageHandlingDirections} that allows the use of in-memory (Cache), and
 * file-system (Cache) caching. The default implementation of decoding and
 * transformation is used.
 */
public class FullyUseCacheDirections extends AbstractImageHandlingDirections {

    /**
     * Created when the class loads, so getInstance needs no lock and never returns null.
     * ImageHandlingDirections.DEFAULT is this same object.
     */
    private static ImageHandlingDirections instance = new FullyUseCacheDirections();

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
    protected FullyUseCacheDirections() {
        // Protected rather than private so subclasses can extend it.
        super();
    }

    @Override
    public boolean useInMemoryCache() {
        return true;
    }

    @Override
    public boolean useFileSystemCache() {
        return true;
    }

}
