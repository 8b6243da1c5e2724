/*
 * Wraps another ImageHandlingDirections and passes the cache flags and priority straight through
 * to it. When the wrapped object returns null for decoding or transformation, this class does the
 * work itself. Decoding falls back to BitmapFactory with purgeable, downsampled options.
 * Transformation falls back to returning its input, so a non-null bitmap passed to transformImage
 * always comes back non-null.
 */
package com.sonyericsson.trackid3.client.model.android.manager.image.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageHandlingDirections;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;

import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>FallbackToDefaultDirections</code> is an
 * {@link ImageHandlingDirections} that will fallback to default handling it not
 * initialized otherwise.
 */
public class FallbackToDefaultDirections implements ImageHandlingDirections {

    /** The Tag used for logging. */
    private static final String LOG_TAG = "IMAGE_MANAGER.FallbackToDefaultDirections";

    /**
     * Never checked for null, and every method dereferences it, so the constructor argument must
     * be non-null.
     */
    private ImageHandlingDirections directions;

    public FallbackToDefaultDirections(ImageHandlingDirections directions) {
        super();
        this.directions = directions;
    }

    public boolean useInMemoryCache() {
        return directions.useInMemoryCache();
    }

    public boolean useFileSystemCache() {
        return directions.useFileSystemCache();
    }

    public ImagePriority getImagePriority() {
        return directions.getImagePriority();
    }

    public Bitmap decodeImage(InputStream stream) {
        // The wrapped decoder and the default path share one stream. Bytes the custom decoder
        // reads before returning null are gone for the default decode.
        Bitmap decoded_image = directions.decodeImage(stream);
        if (decoded_image == null) {
            log("Default decoding...");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // These flags let the platform reclaim the bitmap's pixel memory and decode again from
            // the kept input.
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Decode at half the original resolution
            options.inSampleSize = 2;
            try {
                // decodeStream returns null rather than throwing when the data can't be decoded,
                // so the IOException caught below comes from close. A null result still reaches
                // the caller.
                decoded_image = BitmapFactory.decodeStream(stream, null, options);
                stream.close();
            } catch (IOException ie) {
                log("Couldn't decode image from stream: " + ie.getMessage());
            }
        } else {
            log("Customized decoding was performed.");
        }
        return decoded_image;
    }

    public Bitmap transformImage(Bitmap decodedBitmap) {
        Bitmap transformed_image = directions.transformImage(decodedBitmap);
        if (transformed_image != null) {
            log("Customized transformation was performed.");
        } else {
            // No custom transformation, so the decoded bitmap is returned as is rather than null.
            transformed_image = decodedBitmap;
        }
        return transformed_image;
    }

    private static void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
