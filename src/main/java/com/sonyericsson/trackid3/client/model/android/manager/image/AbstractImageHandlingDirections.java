package com.sonyericsson.trackid3.client.model.android.manager.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * The default {@link ImageHandlingDirections} that undoes all customization.
 */
public abstract class AbstractImageHandlingDirections implements ImageHandlingDirections {

    /**
     * Both caches are off and priority is MEDIUM unless a subclass overrides them.
     */
    public boolean useInMemoryCache() {
        return false;
    }

    public boolean useFileSystemCache() {
        return false;
    }

    public ImagePriority getImagePriority() {
        return ImagePriority.MEDIUM;
    }

    /**
     * FallbackToDefaultDirections reads these null returns as "use default decoding" and "keep the
     * decoded bitmap".
     */
    public Bitmap decodeImage(InputStream stream) {
        // Returning null indicates that the default decoding will be performed
        return null;
    }

    public Bitmap transformImage(Bitmap decodedBitmap) {
        // Returning null indicates that no transformation was performed
        return null;
    }

}
