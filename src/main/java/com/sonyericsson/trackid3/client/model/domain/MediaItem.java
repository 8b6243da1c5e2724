/*
 * Holds one recognition result or feed entry as a serializable value: status, provider and
 * branding, error and message pairs, an optional position, and the track. Equality and the hash
 * code come from the same eleven-field array, so the nested TrackItem takes part through its own
 * equals and hashCode. Every field except the track starts as null.
 */
package com.sonyericsson.trackid3.client.model.domain;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds the result of a recognition or one entry of a chart or history feed: its status,
 * provider, messages and the track.
 */
public class MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = null;

    /**
     * "match", "nomatch", "silent" or "error".
     */
    private String status = null;

    private String provider = null;

    private String branding = null;

    private String errorId = null;

    private String errorDescription = null;

    private String messageId = null;

    private String message = null;

    /**
     * Boxed Double, so null means no position. Double.equals compares bit patterns, so NaN equals
     * NaN while 0.0 and -0.0 are unequal.
     */
    private Double latitude = null;

    private Double longitude = null;

    /**
     * Created with the item, so parsers can fill it from the first element on.
     */
    private TrackItem trackItem = new TrackItem();

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(final String status) {
        this.status = status;
    }

    public final String getProvider() {
        return provider;
    }

    public final void setProvider(final String provider) {
        this.provider = provider;
    }

    public final String getBranding() {
        return branding;
    }

    public final void setBranding(final String branding) {
        this.branding = branding;
    }

    public final String getErrorId() {
        return errorId;
    }

    public final void setErrorId(final String errorId) {
        this.errorId = errorId;
    }

    public final String getErrorDescription() {
        return errorDescription;
    }

    public final void setErrorDescription(final String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public final String getMessageId() {
        return messageId;
    }

    public final void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final Double getLatitude() {
        return latitude;
    }

    public final void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    public final Double getLongitude() {
        return longitude;
    }

    public final void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    public final TrackItem getTrackItem() {
        return trackItem;
    }

    /**
     * Accepts null, after which getTrackItem returns null and toString prints null for the track.
     * equals and hashCode still work, because the Arrays methods accept null elements.
     */
    public final void setTrackItem(final TrackItem trackItem) {
        this.trackItem = trackItem;
    }

    /**
     * Lists every field in the order equals and hashCode use. A new field must be added here to
     * affect equality.
     */
    private Object[] fields() {
        return new Object[] {id, status, provider, branding, errorId, errorDescription, messageId,
                message, latitude, longitude, trackItem};
    }

    @Override
    public String toString() {
        // The track is appended after the closing brace through its own toString, so its text
        // follows this item's fields.
        return "\n\tMediaItem{" + id + ", " + status + ", " + provider + ", " + branding + ", "
                + errorId + ", " + errorDescription + ", " + messageId + ", " + message + ", "
                + latitude + ", " + longitude + "}" + trackItem;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast is reached only after getClass matches, so comparison with a subclass instance
        // is always false.
        return obj != null && getClass() == obj.getClass()
                && Arrays.equals(fields(), ((MediaItem) obj).fields());
    }
}
