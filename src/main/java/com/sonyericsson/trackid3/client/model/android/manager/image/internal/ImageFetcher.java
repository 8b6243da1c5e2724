package com.sonyericsson.trackid3.client.model.android.manager.image.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageHandlingDirections;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>ImageFetcher</code> class is a singleton that handles all fetching
 * of images form cache/web.
 */
public class ImageFetcher {

    /** The Tag used for logging. */
    private static final String LOG_TAG = "IMAGE_MANAGER.ImageFetcher";

    /**
     * Created by the first getInstance call; the context given then is kept for all later fetches.
     */
    private static ImageFetcher instance;

    private Context context;

    /**
     * One helper is shared by every download.
     */
    private static GenericParametersHelper parametersHelper = new GenericParametersHelper();

    public static ImageFetcher getInstance(Context context) {
        synchronized (ImageFetcher.class) {
            if (instance == null) {
                instance = new ImageFetcher(context);
            }
        }
        return instance;
    }

    /**
     * This is meant to be hidden, for Singleton pattern.
     */
    private ImageFetcher(Context context) {
        super();
        this.context = context;
    }

    /**
     * Gets the image of the specified <code>url</code>.
     * @param url The URL of the image to fetch. Please note that the full URL,
     *            including any parameters must be provided to fetch the
     *            correct image.
     * @param directions An {@link ImageHandlingDirections} that specifies
     *            what to do with the image from image cache, decoding, and
     *            forced transformation(s) of the image.
     * @return The {@link Bitmap} with the image found at the <code>url</code>.
     */
    public Bitmap getImage(String url, ImageHandlingDirections directions) {
        // The bitmap image to return
        Bitmap image = null;
        // The input stream to use when fetching the image
        InputStream inputStream = null;
        // Try to fetch the image from the in-memory cache if allowed
        if (directions.useInMemoryCache()) {
            // directions must not be null; ImageManager replaces null with DEFAULT. Lookup order
            // is in-memory cache, file-system cache, then download, and each step runs only if the
            // earlier ones gave no image.
            log("Checking in-memory cache for: " + url);
            image = ImageInMemoryCache.getInstance().getImage(url);
            if (image != null) {
                // Yes, found in in-memory cache
                log("Loaded from in-memory cache: " + url);
            }
        }
        // An in-memory hit is returned as is, without being transformed again or re-cached.
        if (image == null) {
            // Create a default directions fallback.
            FallbackToDefaultDirections defaultDirections = new FallbackToDefaultDirections(
                    directions);
            // If not found then let's find it on the file-system cache if allowed
            if (directions.useFileSystemCache()) {
                log("Checking file-system cache for: " + url);
                inputStream = ImageFileSystemCache.getInstance(context).getImage(
                        url);
                if (inputStream != null) {
                    // A file-system hit is decoded but not written again. If decoding yields null,
                    // the code falls through to a download.
                    log("Loaded from file-system cache: " + url);
                    // Now we have a stream, expand it to an image...
                    image = defaultDirections.decodeImage(inputStream);
                    // Decoded image will be in-memory cache later on...
                }
            }

            // If not found then download it from the current configured IMAGE
            // Server path
            if (image == null) {
                // Are we initialized... Otherwise we can't properly download
                if (ApplicationManager.getInstance().isInitialized()) {
                    // No download happens until ApplicationManager is initialized, so early calls
                    // return null even for a valid URL.
                    log("Attempting to download: " + url);
                    // Download
                    inputStream = downloadImage(url);
                    if (inputStream == null) {
                        log("Couldn't download image, InputStream was NULL");
                    } else {
                        log("InputStream retrieved for: " + url);
                        // Convert to an array of bytes
                        byte[] imageBytes = readBytes(inputStream);

                        // The bytes are buffered once so the same data feeds both the file cache
                        // and the decoder. An empty or unreadable response is neither cached nor
                        // decoded.
                        if (imageBytes != null && imageBytes.length > 0) {
                            // Add it to the file-system cache if allowed
                            if (directions.useFileSystemCache()) {
                                log("Add to file-system cache: " + url);
                                // The raw downloaded bytes are cached, not the bitmap, so a later
                                // file-system hit is decoded and transformed again.
                                ImageFileSystemCache.getInstance(context).putImage(
                                        url, new ByteArrayInputStream(imageBytes));
                            }
                            // Decode the downloaded bytes
                            image = defaultDirections
                                    .decodeImage(new ByteArrayInputStream(imageBytes));
                            log("Image created for: " + url);
                        } else {
                            log("The image is null or empty for: " + url);
                        }
                    }
                } else {
                    log("ApplicationManager not initialized. Don't attempt to download: "
                            + url);
                }
            }
            // Download done (or option was not allowed)
            if (image != null) {
                // Now let's transform image if allowed
                image = defaultDirections.transformImage(image);
                // Now we should add it to the in-memory cache if allowed
                if (directions.useInMemoryCache()) {
                    log("Add to in-memory cache: " + url);
                    // The transformed bitmap is cached under the url as passed in, so later
                    // in-memory hits skip decoding and transformation.
                    ImageInMemoryCache.getInstance().putImage(url, image);
                }
            }
        }
        return image;
    }

    // Download the image from a web server and return the image as a stream.
    private InputStream downloadImage(String url) {
        // Add the "standard" parameters to the provided URL.
        UrlBuilder urlBuilder = new UrlBuilder(url);
        // Generic parameters are added only to the request URL; the cache keys use the plain url.
        parametersHelper.addGenericParameters(urlBuilder, context);
        // Setup the HttpConnectionManager
        HttpConnectionManager httpConMan = new HttpConnectionManager(
                urlBuilder.toString());
        // Perform a simple download
        // This call is synchronous so will not return till a state has been
        // reached where the below accessor methods can return polite values.
        httpConMan.get(true);
        // And return the stream...
        return httpConMan.getResponseStream();
    }

    /**
     * Reads one byte at a time until end of stream and closes the input in every case. Returns
     * null for a null stream or when a read fails.
     */
    private byte[] readBytes(InputStream inputStream) {
        byte[] image = null;
        if (inputStream != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int b;
                while ((b = inputStream.read()) != -1) {
                    bos.write(b);
                }
                bos.flush();
                bos.close();
                image = bos.toByteArray();
            } catch (IOException e) {
                log("Couldn't convert the stream to a byte array.");
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Resource is not handled
                }
            }
        }
        return image;
    }

    private static void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
