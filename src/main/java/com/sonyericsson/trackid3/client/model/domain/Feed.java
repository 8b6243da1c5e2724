/*
 * Collects the head fields of an Atom feed and the error a fetch may have given, all as plain
 * strings set one by one through setters. Chart extends it and adds the feed's items. Every field
 * starts as null, so null means the value was never set. It defines no equals or hashCode, so two
 * feeds compare by identity.
 */
package com.sonyericsson.trackid3.client.model.domain;

/**
 * Holds the head of an Atom feed (title, id, author, dates and links) and the error that
 * fetching the feed may have given.
 */
public class Feed {

    private String title = null;

    private String id = null;

    private String updated = null;

    /**
     * The age:expires date, in the feed's date format.
     */
    private String ageExpires = null;

    private String authorName = null;

    private String authorUri = null;

    private String linkSelf = null;

    private String linkNext = null;

    private String linkPrev = null;

    /**
     * The error code and the error message are set independently, so either may be null while the
     * other holds a value.
     */
    private String errorCode = null;

    private String errorMsg = null;

    public final String getTitle() {
        return title;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getUpdated() {
        return updated;
    }

    public final void setUpdated(final String updated) {
        this.updated = updated;
    }

    /**
     * Returns the raw string; no date parsing happens here.
     */
    public final String getAgeExpires() {
        return ageExpires;
    }

    public final void setAgeExpires(final String ageExpires) {
        this.ageExpires = ageExpires;
    }

    public final String getAuthorName() {
        return authorName;
    }

    public final void setAuthorName(final String authorName) {
        this.authorName = authorName;
    }

    public final String getAuthorUri() {
        return authorUri;
    }

    public final void setAuthorUri(final String authorUri) {
        this.authorUri = authorUri;
    }

    public final String getLinkSelf() {
        return linkSelf;
    }

    public final void setLinkSelf(final String linkSelf) {
        this.linkSelf = linkSelf;
    }

    public final String getLinkNext() {
        return linkNext;
    }

    public final void setLinkNext(final String linkNext) {
        this.linkNext = linkNext;
    }

    public final String getLinkPrev() {
        return linkPrev;
    }

    public final void setLinkPrev(final String linkPrev) {
        this.linkPrev = linkPrev;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public final String getErrorMsg() {
        return errorMsg;
    }

    public final void setErrorMsg(final String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Prints the title, id, updated, age expiry and error fields. The author and link fields are
     * left out, and unset fields print as the word null.
     */
    @Override
    public String toString() {
        return "\n\tFeed{" + title + ", " + id + ", " + updated + ", " + ageExpires + ", "
                + errorCode + ", " + errorMsg + "}";
    }
}
