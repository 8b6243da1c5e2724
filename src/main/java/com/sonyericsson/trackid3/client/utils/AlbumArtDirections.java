package com.sonyericsson.trackid3.client.utils;

import android.graphics.Bitmap;

import com.sonyericsson.trackid3.client.model.android.manager.image.FullyUseCacheDirections;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageHandlingDirections;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;

/**
 * Handling of the album art images.
 */
public class AlbumArtDirections extends FullyUseCacheDirections {

    /**
     * Gets the Image Handling Directions for the given priority,
     * using a default implementation where the transformed image
     * is rounded-cornered.
     *
     * @param priority The priority of the images.
     * @return ImageHandlingDirections instance, Never <code>null</code>.
     */
    public static ImageHandlingDirections getForPriority(final ImagePriority priority) {
        // Each call returns a new instance with the priority fixed at creation.
        return new AlbumArtDirections() {
            @Override
            public ImagePriority getImagePriority() {
                return priority;
            }
        };
    }

    /**
     * Returns the {@link GraphicsUtil#getRoundedCornerBitmap(Bitmap)} image
     * of the given original bitmap.
     *
     * {@inheritDoc}
     */
    @Override
    public Bitmap transformImage(final Bitmap original) {
        // Every image handled through these directions gets rounded corners.
        return GraphicsUtil.getRoundedCornerBitmap(original);
    }

}
