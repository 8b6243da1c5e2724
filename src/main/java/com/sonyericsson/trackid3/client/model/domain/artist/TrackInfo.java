/*
 * Serializable value object for one track: id, track number, title, album title and artist title,
 * all held as strings that start as the empty string. Setters store whatever they are given, null
 * included, so toString, hashCode and equals each guard against null fields. hashCode and equals
 * use the same five fields, so objects that are equal also hash alike.
 */
package com.sonyericsson.trackid3.client.model.domain.artist;

import java.io.Serializable;

/**
 * Holds track info data.
 *
 */
public class TrackInfo implements Serializable {

    /**
     * Class id for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Track id.
     */
    private String id = "";
    /**
     * Track no.
     */
    private String trackNo = "";
    /**
     * Track title.
     */
    private String title = "";
    /**
     * Album title.
     */
    private String albumTitle = "";
    /**
     * Artist title.
     */
    private String artistTitle = "";

    /**
     * Default constructor.
     */
    public TrackInfo() {
        // The field initializers have already set all five fields to the empty string, so two
        // freshly built instances are equal.
        super();
    }

    /**
     * @return the id
     */
    public final String getId() {
        return id;
    }

    /**
     * @param newId
     *            the id to set
     */
    public final void setId(final String newId) {
        // Null is accepted here and replaces the empty default; the other setters behave the same
        // way.
        this.id = newId;
    }

    /**
     * @return the trackNo
     */
    public final String getTrackNo() {
        return trackNo;
    }

    /**
     * @param newTrackNo
     *            the trackNo to set
     */
    public final void setTrackNo(final String newTrackNo) {
        this.trackNo = newTrackNo;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param newTitle
     *            the title to set
     */
    public final void setTitle(final String newTitle) {
        this.title = newTitle;
    }

    /**
     * @return the albumTitle
     */
    public final String getAlbumTitle() {
        return albumTitle;
    }

    /**
     * @param newAlbumTitle
     *            the albumTitle to set
     */
    public final void setAlbumTitle(final String newAlbumTitle) {
        this.albumTitle = newAlbumTitle;
    }

    /**
     * @return the artistTitle
     */
    public final String getArtistTitle() {
        return artistTitle;
    }

    /**
     * @param newArtistTitle
     *            the artistTitle to set
     */
    public final void setArtistTitle(final String newArtistTitle) {
        this.artistTitle = newArtistTitle;
    }

    public String toString() {
        final StringBuffer stringBuffer = new StringBuffer();
        // The two halves join into one line, e.g. id "7", trackNo "2", title "X", album "A",
        // artist "B" gives "\n\tTrackInfo {7, 2, X, A, B}"; a null field prints as "null".
        stringBuffer.append(new StringBuffer().append("\n\tTrackInfo {").append(id).append(", ").append(
                trackNo).append(", ").append(title).append(", ").toString());
        stringBuffer.append(new StringBuffer().append(albumTitle).append(", ").append(artistTitle)
                .append("}").toString());
        return stringBuffer.toString();
    }

    /**
     * @return hashCode
     * */
    public int hashCode() {
        // Each field is folded in with the multiplier 31 in a fixed order, and a null adds 0. With
        // all fields empty, "".hashCode() is 0, so the result is 31^5 = 28629151.
        int result = 1;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (trackNo == null ? 0 : trackNo.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (albumTitle == null ? 0 : albumTitle.hashCode());
        result = 31 * result + (artistTitle != null ? artistTitle.hashCode() : 0);
        return result;
    }

    /**
     * @param obj
     *            object to compare
     * @return equality
     */
    public boolean equals(final Object obj) {
        final boolean answer;

        // The identity check comes first, so comparing an object with itself skips the field
        // checks.
        if (this == obj) {
            answer = true;
        } else if (obj == null) {
            answer = false;
        } else if (getClass() != obj.getClass()) {
            // Exact class match, so an instance of a subclass never equals a plain TrackInfo, even
            // with the same fields.
            answer = false;
        } else {
            final TrackInfo other = (TrackInfo) obj;

            // Fields are compared in turn, null-safely: two nulls match, and the first mismatch
            // decides the result.
            if (id == null ? other.id != null : !id.equals(other.id)) {
                answer = false;
            } else if (trackNo == null ? other.trackNo != null : !trackNo.equals(other.trackNo)) {
                answer = false;
            } else if (title == null ? other.title != null : !title.equals(other.title)) {
                answer = false;
            } else if (albumTitle == null ? other.albumTitle != null : !albumTitle.equals(other.albumTitle)) {
                answer = false;
            } else if (artistTitle == null ? other.artistTitle != null : !artistTitle.equals(other.artistTitle)) {
                answer = false;
            } else {
                // Reached only when all five fields match.
                answer = true;
            }
        }
        return answer;
    }
}
