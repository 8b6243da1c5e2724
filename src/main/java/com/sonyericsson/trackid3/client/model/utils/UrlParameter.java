package com.sonyericsson.trackid3.client.model.utils;

/**
 * A name and value of a URL query parameter.
 */
public class UrlParameter {

    private final String name;

    private final String value;

    /**
     * @param name the parameter name
     * @param value the parameter value, may be null
     */
    public UrlParameter(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
