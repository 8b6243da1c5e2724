package com.sonyericsson.trackid3.client.model.android.domain;

import com.sonyericsson.trackid3.client.model.domain.StoreItem;

import java.util.HashMap;
import java.util.Map;

/**
 * A store as the device shows it: an intent store is resolved to the activity (package and
 * class) that handles it, and carries the extras to put on the intent.
 */
public class AndroidStoreItem extends StoreItem {

    private String packageName = null;

    private String className = null;

    private Map<String, String> intentExtras = new HashMap<String, String>();

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final String getClassName() {
        return className;
    }

    public final void setClassName(final String className) {
        this.className = className;
    }

    /**
     * @return the extras to put on the intent, by key
     */
    public final Map<String, String> getIntentExtras() {
        return intentExtras;
    }

    /**
     * @param key the extra's key
     * @param value the extra's value, replacing any earlier one for the key
     */
    public final void addIntentExtra(final String key, final String value) {
        intentExtras.put(key, value);
    }
}
