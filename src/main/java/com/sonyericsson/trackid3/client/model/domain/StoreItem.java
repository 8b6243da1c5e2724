package com.sonyericsson.trackid3.client.model.domain;

/**
 * Holds a store (shop) where a track can be found: a "web" store opens its href, an "intent"
 * or "chapi" store its uri. The extras hold the query the track fills in.
 */
public class StoreItem {

    private String name = null;

    private String title = null;

    /**
     * "web", "intent" or "chapi", set from string literals so that they may be compared by
     * reference.
     */
    private String type = null;

    private String href = null;

    private String uri = null;

    private String extras = null;

    public final String getName() {
        return name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getType() {
        return type;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final String getHref() {
        return href;
    }

    public final void setHref(final String href) {
        this.href = href;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(final String uri) {
        this.uri = uri;
    }

    public final String getExtras() {
        return extras;
    }

    public final void setExtras(final String extras) {
        this.extras = extras;
    }
}
