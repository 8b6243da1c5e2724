package com.sonyericsson.trackid3.client.model.android.manager.image.internal;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.MultiFileCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>ImageFileSystemCache</code> class is a singleton that can manage
 * image caching on the file system.
 */
public class ImageFileSystemCache {

    /** The Tag used for logging. */
    private static final String LOG_TAG = "IMAGE_MANAGER.ImageFileSystemCache";

    private static ImageFileSystemCache instance;

    /**
     * Files are stored under "images" with the extension "jpg", sized by DefaultCacheImageSize.
     */
    private MultiFileCache imageCache;

    /**
     * Milliseconds from DefaultCacheImageTTL, added to the current time to get each entry's
     * expiry.
     */
    private long cacheTimeToLive;

    public static ImageFileSystemCache getInstance(Context context) {
        synchronized (ImageFileSystemCache.class) {
            if (instance == null) {
                instance = new ImageFileSystemCache(context);
            }
        }
        return instance;
    }

    /**
     * This is meant to be hidden, for Singleton pattern.
     */
    private ImageFileSystemCache(Context context) {
        // Both properties are parsed here. A missing or non-numeric value throws, leaves instance
        // null, and the next getInstance tries again.
        super();
        // Read the maximum number of pictures to store
        String defaultCacheImageSizeStr = ApplicationManager.getInstance()
                .getConfigProperty("DefaultCacheImageSize");
        int defaultCacheImageSize = Integer.parseInt(defaultCacheImageSizeStr);
        // Create a cache to store these in
        imageCache = new MultiFileCache(context, "images",
                defaultCacheImageSize, "jpg");
        // Read the time to live for the cache entries
        String cacheTTL = ApplicationManager.getInstance().getConfigProperty(
                "DefaultCacheImageTTL");
        cacheTimeToLive = Long.parseLong(cacheTTL);

    }

    /**
     * Gets the image of the specified <code>url</code>.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @return An <code>InputStream</code> with the image found in the
     *         file-system cache.
     */
    public InputStream getImage(String url) {
        // Try to read the image
        InputStream fileStream = imageCache.readFile(url);
        // Each read renews the entry's expiry, so images in use stay cached. With a TTL of
        // 86400000 ms, every hit pushes the expiry one day past that read.
        if (fileStream != null) {
            log("Image found in file-system cache: " + url);
            // Update the expiration date (the image was "touched")
            imageCache.updateExpires(url, getCacheEntryExpirationDate());
        } else {
            log("Not in file-system cache: " + url);
        }
        return fileStream;
    }

    /**
     * Puts an image in the file-system cache.
     * @param url The KEY of the URL where the image was fetched.
     * @param imageStream The image <code>InputStream</code> to put into the
     *            cache.
     */
    public void putImage(String url, InputStream imageStream) {
        // Write failures are logged and swallowed; the caller still decodes the bytes it already
        // holds.
        try {
            log("Putting image in file-system cache: " + url);
            // Write to cache...
            imageCache.writeFile(url, getCacheEntryExpirationDate(),
                    imageStream);
        } finally {
            // Don't forget to close the stream
            try {
                imageStream.close();
            } catch (IOException ie) {
                log("Could not write to cache: " + ie.getMessage());
            }
        }
    }

    /**
     * Builds a meaningful amount of future time until the cache entry is
     * invalid. This is based on the configured live time for the pictures.
     * @return The expiration time in milliseconds: the sum of current time
     *         and the configured time to live for the picture(s).
     */
    private long getCacheEntryExpirationDate() {
        // At 1,000,000 ms with a TTL of 3,600,000, the entry expires at 4,600,000.
        return System.currentTimeMillis() + cacheTimeToLive;
    }

    private static void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
