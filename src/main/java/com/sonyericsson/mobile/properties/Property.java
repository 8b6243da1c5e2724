package com.sonyericsson.mobile.properties;

/**
 * A key and its value, as read by {@link PropertiesParser}.
 */
public class Property {

    private final String key;
    private final String value;

    /**
     * @param key the key
     * @param value the value
     * @throws NullPointerException if the key or the value is null
     */
    public Property(final String key, final String value) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
