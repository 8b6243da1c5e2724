package com.sonyericsson.trackid3.client.model.android.manager.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * The <code>ImageHandlingDirections</code> interface describes how an image
 * should be fetched and handled
 */
public interface ImageHandlingDirections {

    /**
     * ImageManager substitutes DEFAULT whenever it is given null directions, so requests without
     * directions use both caches. Priority matters only when every fetch thread is busy and the
     * request must be queued; a null priority is queued as MEDIUM. Decoding and transformation
     * fall back to the defaults in FallbackToDefaultDirections.
     */
    public static final ImageHandlingDirections DEFAULT = FullyUseCacheDirections.getInstance();

    /**
     * Allows image to be fetched from the in-memory (Cache) if
     * <code>true</code>.
     * @return <code>true</code> if image should be fetched from in-memory
     *         cache.
     */
    public boolean useInMemoryCache();

    /**
     * Allows image to be fetched from file-system (Cache) if <code>true</code>.
     * @return <code>true</code> if the file-system cache should be used.
     */
    public boolean useFileSystemCache();

    /**
     * The priority of this image fetch operation. If this is an asynchronous
     * image fetch this priority is used to determine which fetch operation is
     * executed first.
     * @return The {@link ImagePriority} for this image request.
     */
    public ImagePriority getImagePriority();

    /**
     * Decodes an image. If <code>null</code> is returned the default decoding
     * will be performed.
     * @param imageStream The image stream to be decoded.
     * @return The decoded {@link Bitmap} or <code>null</code> if default
     *         decoding should be performed.
     */
    public Bitmap decodeImage(InputStream imageStream);

    /**
     * Allows for transforming the image. If <code>null</code> is returned no
     * transformation was performed.
     * @param decodedBitmap The bitmap after decoding has been performed.
     * @return The transformed bitmap or <code>null</code> if no transformation
     *         was performed.
     */
    public Bitmap transformImage(Bitmap decodedBitmap);

}
