package com.sonyericsson.trackid3.client.model.domain.countries;

/**
 * Holds one country (region) of the countries feed.
 */
public class CountryItem {

    /**
     * The code used in chart requests, e.g. an MCC or "ALL".
     */
    private String code = null;

    private String id = null;

    private String name = null;

    public final String getCode() {
        return code;
    }

    public final void setCode(final String code) {
        this.code = code;
    }

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "\n\tCountryItem{" + code + ", " + id + ", " + name + "}";
    }
}
