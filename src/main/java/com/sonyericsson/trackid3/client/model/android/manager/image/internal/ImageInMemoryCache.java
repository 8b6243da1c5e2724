package com.sonyericsson.trackid3.client.model.android.manager.image.internal;

import android.graphics.Bitmap;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ImageInMemoryCache is a light weight in memory cache
 * used by the ImageManager
 */
public class ImageInMemoryCache {

    private static final String LOG_TAG = "IMAGE_MANAGER.ImageInMemoryCache";

    /** The LinkedHashMap is used as a <i>LRU cache</i> thanks
     * to the <i>order mode = Access-Order</i>. Please refer to
     * http://developer.android.com/reference/java/util/LinkedHashMap.html
     * and overridden method below</br></br>
     *
     * We use a <code>LinkedHashMap</code> instead of <code>LruCache</code>
     * in order to adapt the strategy to the <code>maxNumberOfEntriesInMemory</code>.
     * This cache will not grow infinitely due to the size that is checked
     * at each image put. The Map is designed to work with <code>SoftReferences</code>
     * http://developer.android.com/reference/java/lang/ref/SoftReference.html
     *
     */
    private LinkedHashMap<String, SoftReference<Bitmap>> linkedHashMap;

    private static ImageInMemoryCache instance;

    /**
     * The maximum number of entries evaluated in the LRU Cache
     */
    private int maxNumberOfEntriesInMemory;

    /**
     * Singleton access
     * @return Singleton instance
     */
    public static ImageInMemoryCache getInstance() {
        // Locking on the class means concurrent first calls create only one instance.
        synchronized (ImageInMemoryCache.class) {
            if (instance == null) {
                instance = new ImageInMemoryCache();
            }
        }
        return instance;
    }

    /** Private constructor */
    private ImageInMemoryCache() {
        // The property is parsed as an entry count, not a byte size. A non-numeric value makes
        // parseInt throw NumberFormatException, and instance stays null, so the next getInstance
        // call tries again.
        String maxNumberOfEntriesInMemoryPropertyValue = ApplicationManager.getInstance().getConfigProperty("MaxInMemoryCacheImageSize");
        maxNumberOfEntriesInMemory = Integer.parseInt(maxNumberOfEntriesInMemoryPropertyValue);
        // Order to maintain LRU
        linkedHashMap = new LinkedHashMap<String, SoftReference<Bitmap>>(16, 0.75f, true) {
            private static final long serialVersionUID = -1517576930723826030L;
            
            // LinkedHashMap calls this after every put, and it can drop at most the single eldest
            // entry. A cleared reference further down the list stays until it becomes eldest or
            // getImage reads it.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                log("Evaluating for removal: " + eldest.getKey());
                // Some entries are removed regardless of a full cache size in order
                // to avoid SoftReference being cleared without remove its reference
                // from cache.
                boolean cacheIsFul = (size() > maxNumberOfEntriesInMemory);
                // The value is never null because putImage always wraps the bitmap in a
                // SoftReference.
                boolean referenceIsInvalid = (eldest.getValue().get() == null);
                boolean removeEntry =  cacheIsFul || referenceIsInvalid;
                if (removeEntry) {
                    log("Remove entry due to - cacheIsFul: " + cacheIsFul + "(" + size() + ")" + " - referenceIsInvalid: " + referenceIsInvalid);
                }
                return removeEntry;
            }
        };
    }

    /**
     * Stores a <code>Bitmap</code> to the cache.
     *
     * @param url of the image
     * @param bitmap the <code>Bitmap</code> to store
     */
    public void putImage(String url, Bitmap bitmap) {
        // In access order even get reorders the map, so putImage and getImage must share this
        // lock.
        synchronized (this) {
            log("Putting image in in-memory cache: " + url);
            SoftReference<Bitmap> refToBitmap = new SoftReference<Bitmap>(bitmap);
            // Putting an existing url replaces its reference and moves it to the newest end. For
            // example, with a maximum of 20, putting a 21st distinct url evicts the least recently
            // used one.
            linkedHashMap.put(url, refToBitmap);
            log("New cache size: " + linkedHashMap.size());
        }
    }

    /**
     * Gets a <code>Bitmap</code> from the cache.
     *
     * @param url of the image
     * @return the <code>Bitmap</code> stored.
     */
    public Bitmap getImage(String url) {
        synchronized (this) {
            Bitmap bitmap = null;
            // In access order this lookup also marks the entry as most recently used.
            SoftReference<Bitmap> refToBitmap = linkedHashMap.get(url);
            if (refToBitmap != null) {
                log("Image found in in-memory cache: " + url);
                bitmap = refToBitmap.get();
                if (bitmap == null) {
                    // Reference has been cleared by GC but not yet removed from cache
                    log("...but no bitmap! Clean up!");
                    // A cleared entry is dropped and null is returned, the same as a miss.
                    linkedHashMap.remove(url);
                    log("New cache size: " + linkedHashMap.size());
                }
            } else {
                log("Not in in-memory cache: " + url);
            }
            return bitmap;
        }
    }

    /**
     * log
     * @param message message to log
     */
    private static void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }
}
