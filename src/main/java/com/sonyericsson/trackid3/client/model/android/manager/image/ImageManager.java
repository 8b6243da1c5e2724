package com.sonyericsson.trackid3.client.model.android.manager.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.trackid3.client.model.android.manager.image.internal.ImageAsyncFetcher;
import com.sonyericsson.trackid3.client.model.android.manager.image.internal.ImageFetcher;
import com.sonyericsson.trackid3.client.model.android.manager.image.internal.ImageInMemoryCache;

/**
 * The <code>ImageManager</code> class is a singleton that handles all fetching
 * of images form cache/web.
 */
public class ImageManager {

    /**
     * Created lazily by getInstance.
     */
    private static ImageManager instance = null;

    /**
     * Gets the singleton instance.
     * @return The singleton instance.
     */
    public static ImageManager getInstance() {
        // The null check and the assignment share the class lock, so concurrent first calls still
        // create only one instance.
        synchronized (ImageManager.class) {
            if (instance == null) {
                instance = new ImageManager();
            }
        }
        return instance;
    }

    /**
     * Hidden constructor for Singleton.
     */
    private ImageManager() {
        super();
    }

    /**
     * Gets an image from the in-memory cache. This will not perform any file
     * system caching, decoding or transformations.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @return The {@link Bitmap} with the image found in the cache.
     */
    public Bitmap getImageFromInMemoryCache(String url) {
        // Reads the shared in-memory cache directly and ignores any directions.
        return ImageInMemoryCache.getInstance().getImage(url);
    }

    /**
     * Puts an image in the in-memory cache. This will not perform any file
     * system caching.
     * @param url The KEY of the URL of the image to put.
     * @param bitmap The <code>Bitmap</code> image to put into the cache.
     */
    public void putImageInInMemoryCache(String url, Bitmap bitmap) {
        ImageInMemoryCache.getInstance().putImage(url, bitmap);
    }

    /**
     * Gets the image of the specified <code>url</code> The image is fetched
     * using <code>ImageHandlingDirections.DEFAULT</code>.
     * @param context The current context.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @return The <code>Bitmap</code> of the retrieved image.
     */
    public Bitmap getImage(Context context, String url) {
        // Passing null makes the three-argument overload use DEFAULT.
        return getImage(context, url, null);
    }

    /**
     * Gets the image of the specified <code>url</code> The image is fetched
     * using the provided <code>ImageHandlingDirections</code>.
     * @param context The current context.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @param directions An {@link ImageHandlingDirections} that specifies
     *            what to do with the image from image cache, decoding, and
     *            forced transformation(s) of the image.
     * @return The <code>Bitmap</code> of the retrieved image.
     */
    public Bitmap getImage(Context context, String url, ImageHandlingDirections directions) {
        Bitmap image = null;
        // Null directions fall back to DEFAULT, which uses both caches.
        if (directions == null) {
            // Runs on the calling thread, including any download, and blocks until the fetch
            // finishes.
            image = ImageFetcher.getInstance(context).getImage(url, ImageHandlingDirections.DEFAULT);
        } else {
            image = ImageFetcher.getInstance(context).getImage(url, directions);
        }
        return image;
    }

    /**
     * Gets the image of the specified <code>url</code> asynchronously. The
     * image is fetched using <code>ImageHandlingDirections.DEFAULT</code>.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @param context The current context.
     * @param imageReadyUI An {@link ImageReadyUI} that will be called when the
     *            processing is completed.
     */
    public void getImageAsync(String url, Context context, ImageReadyUI imageReadyUI) {
        // This overload takes url before context and reorders them for the four-argument form.
        getImageAsync(context, url, imageReadyUI, null);
    }

    /**
     * Gets the image of the specified <code>url</code> asynchronously.
     * @param context The current context.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @param imageReadyUI An {@link ImageReadyUI} that will be called when the
     *            processing is completed.
     * @param directions An {@link ImageHandlingDirections} that specifies
     *            what to do with the image from image cache, decoding, and
     *            forced transformation(s) of the image.
     */
    public void getImageAsync(Context context, String url, ImageReadyUI imageReadyUI,
            ImageHandlingDirections directions) {
        // Returns at once; imageReadyUI is notified later on a worker thread, never on the
        // caller's thread.
        if (directions == null) {
            ImageAsyncFetcher.getInstance(context).getImage(url, imageReadyUI, ImageHandlingDirections.DEFAULT);
        } else {
            ImageAsyncFetcher.getInstance(context).getImage(url, imageReadyUI, directions);
        }
    }

}
