/*
 * Holds a country's code, id and name as a value object. equals and hashCode both use the same
 * three-field array, so equal countries hash alike. Unlike the track items, it is not
 * Serializable.
 */
package com.sonyericsson.trackid3.client.model.domain.countries;

import java.util.Arrays;

/**
 * Holds one country (region) of the countries feed.
 */
public class CountryItem {

    /**
     * The code used in chart requests, e.g. an MCC or "ALL".
     */
    private String code = null;

    /**
     * All three fields start as null until set. Arrays.equals and Arrays.hashCode accept null
     * elements, so one unfilled country equals another unfilled one.
     */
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

    private Object[] fields() {
        return new Object[] {code, id, name};
    }

    @Override
    public String toString() {
        return "\n\tCountryItem{" + code + ", " + id + ", " + name + "}";
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && getClass() == obj.getClass()
                && Arrays.equals(fields(), ((CountryItem) obj).fields());
    }
}
