package com.sonyericsson.trackid3.client.model.android.domain;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Singleton to cache list images in a map
 * @see #getInstance()
 */
public class ListImages {

    /**
     * The instance is created in the static initializer, so getInstance never returns null.
     */
    private static ListImages instance;
    /**
     * HashMap is unsynchronized, so use from more than one thread needs outside locking.
     */
    private HashMap<Integer, ListImage> images = null;

    static {
        instance = new ListImages();
    }

    private ListImages() {
        images = new HashMap<Integer, ListImage>();
    }

    /**
     * Access to singelton instance
     * @return The singleton instance to use
     */
    public static ListImages getInstance() {
        return instance;
    }

    /**
     * Adding a list image to singleton map
     * @param id The integer id
     * @param listImage The image to cache
     */
    public void addImage(Integer id, ListImage listImage) {
        // Adding an existing id replaces the earlier image.
        images.put(id, listImage);
    }

    /**
     * Returns number of list images cached
     * @return Number of cached list images
     */
    public int getAmount() {
        return images.size();
    }

    /**
     * Obtain list image corresponding to given id
     * @param id The id to check against cache for
     * @return The list image, null if non existing
     */
    public ListImage getListImage(int id) {
        return images.get(id);
    }

    /**
     * Obtain bitmap belonging to the list image with given id
     * @param id The id to check against cache for images
     * @return The bitmap for the image
     */
    public Bitmap getBitmapImage(int id) {
        // Throws NullPointerException for an uncached id; check containsKey first.
        return images.get(id).getBitmap();
    }

    /**
     * Check if given id exists in singleton cache
     * @param id The id to check
     * @return True if id is used, false if not in cache
     */
    public boolean containsKey(int id) {
        return images.containsKey(id);
    }

    /**
     * Get the saved url for the list image with given id
     * @param id The key to get url for
     * @return The url of the list image
     */
    public String getImageUrl(int id) {
        // Throws NullPointerException for an uncached id, the same as getBitmapImage.
        return images.get(id).getUrl();
    }
}
