package com.sonyericsson.trackid3.client.model.android.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Wrapper class for the android Preference API. Preference is for storing small
 * pieces of information for an application.
 *
 */
public class Storage {

    /**
     * Every getter and setter opens this one private preferences file, so renaming it makes all
     * previously stored values unreachable.
     */
    public static final String STORAGE_NAME = "TrackID3";
    /**
     * These key strings are the names stored on disk; changing a value orphans data already saved
     * under the old name.
     */
    public static final String KEY_HISTORY_DONE = "historyRestore";

    public static final String SHOW_FAVORITES_ONLY_IN_HISTORY = "showFavoritesOnlyInHistory";
    public static final String CHART_TOAST_HAS_BEEN_SHOWN = "chartToastHasBeenShown";
    public static final String FACEBOOK_LIKE_ALLOWED = "likeAllowed";
    public static final String FACEBOOK_LIKE_ALLOWED_TIME_STAMP = "likeAllowedCachedTime";
    public static final String KEY_STORE_NAME = "storeName";
    public static final String FAVORITE_TOAST_NUMBER_OF_DISPLAYS = "favoriteNumberOfDisplays";

    public static final String KEY_SUBSCRIBER_INFO = "subscriberInfo";

    /**
     * Storage getter for booleans.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @return true/false or false if non existing.
     */
    public static final boolean getBoolean(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // A missing key and a stored false both read as false; use contains() to tell them apart.
        return sp.getBoolean(key, false);
    }

    /**
     * Storage getter of float.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @return value for key or 0.0f if non existing.
     */
    public static final Float getFloat(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // The default is applied before boxing, so this never returns null.
        return Float.valueOf(sp.getFloat(key, 0.0f));
    }

    /**
     * Storage getter of integer. Default value for the key returned is 0.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @return The int for key or 0 if non existing.
     */
    public static final int getInt(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    /**
     * Storage getter of integer with a custom default value.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param defValue The default value for key if non existing in storage.
     * @return The int for key or the given default value if non existing.
     */
    public static final int getInt(Context c, String key, int defValue) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    /**
     * Storage getter of long.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @return The long or 0 if non existing.
     */
    public static final long getLong(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    /**
     * Storage getter of long with a custom default value.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param defValue The custom default value.
     * @return The long or defValue if non existing.
     */
    public static final long getLong(Context c, String key, long defValue) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * Storage getter of string.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @return The string value for the keyw, null if non existing.
     */
    public static final String getString(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // null here means either the key is absent or it was set to null, which removes it.
        return sp.getString(key, null);
    }

    /**
     * Storage getter of all values in the preference file
     * @param c The calling context.
     * @return The map of keys and their values.
     */
    public static final Map<String, ?> getAll(Context c) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // Treat the returned map as read-only; writes go through the set methods below.
        return sp.getAll();
    }

    /**
     * Storage setter of booleans.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param value true/false for the key.
     */
    public static final void set(Context c, String key, boolean value) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(key, value);
        // commit() writes to disk before returning, and its result is discarded, so the caller
        // never learns of a failed write.
        e.commit();
    }

    /**
     * Storage setter of floats.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param value The float value.
     */
    public static final void set(Context c, String key, Float value) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        // putFloat takes a primitive, so a null Float unboxes and throws NullPointerException.
        e.putFloat(key, value);
        e.commit();
    }

    /**
     * Storage setter of integers.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param value The int value.
     */
    public static final void set(Context c, String key, int value) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        e.putInt(key, value);
        e.commit();
    }

    /**
     * Storage setter of longs.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param value The long value.
     */
    public static final void set(Context c, String key, long value) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        e.putLong(key, value);
        e.commit();
    }

    /**
     * Storage setter of strings.
     * @param c The calling context.
     * @param key The key for the field in the storage.
     * @param value The string value.
     */
    public static final void set(Context c, String key, String value) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor e = sp.edit();
        // A null value removes the key, after which getString returns null and contains returns
        // false.
        e.putString(key, value);
        e.commit();
    }

    /**
     * Check if key exists in storage.
     *
     * @param c Context
     * @param key Key to check
     * @return true if the key is found
     */
    public static final boolean contains(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        // True for a key of any stored type, including one stored as false or 0.
        return sp.contains(key);
    }
}
