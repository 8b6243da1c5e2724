/*
 * Holds one image's id, size, mime type and url as a serializable value. equals and hashCode both
 * read the four-field array from fields(), so they agree for any two instances.
 */
package com.sonyericsson.trackid3.client.model.domain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds an image of a track, album or artist: its id, size, mime type and url.
 */
public class ArtworkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";

    private String size = "";

    private String type = "";

    private String url = "";

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getSize() {
        return size;
    }

    public final void setSize(final String size) {
        this.size = size;
    }

    public final String getType() {
        return type;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Fixes the field order shared by hashCode and equals. A field added to the class but not
     * listed here is ignored by both.
     */
    private Object[] fields() {
        return new Object[] {id, size, type, url};
    }

    @Override
    public String toString() {
        return "\n\tArtworkItem{" + id + ", " + size + ", " + type + ", " + url + "}";
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(final Object obj) {
        // Because getClass() must match, a subclass instance never equals an ArtworkItem, even
        // when all four values are the same.
        return obj != null && getClass() == obj.getClass()
                && Arrays.equals(fields(), ((ArtworkItem) obj).fields());
    }
}
