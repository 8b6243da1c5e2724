/*
 * Holds a content provider's id and name as a serializable value. equals and hashCode compare the
 * same id and title array, so they stay consistent.
 */
package com.sonyericsson.trackid3.client.model.domain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the content provider of a track.
 */
public class ContentProviderItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";

    private String title = "";

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the provider name
     */
    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    private Object[] fields() {
        return new Object[] {id, title};
    }

    @Override
    public String toString() {
        return "\n\tContentProviderItem{" + id + ", " + title + "}";
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact same class, then compares element by element with equals. Null fields
        // count as equal to null, and the empty-string defaults equal each other.
        return obj != null && getClass() == obj.getClass()
                && Arrays.equals(fields(), ((ContentProviderItem) obj).fields());
    }
}
