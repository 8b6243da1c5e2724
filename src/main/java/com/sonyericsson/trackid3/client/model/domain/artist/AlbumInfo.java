package com.sonyericsson.trackid3.client.model.domain.artist;

import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds data regarding an Artist album.
 *
 */
public class AlbumInfo implements Serializable {

    /**
     * Class id for serialization.
     */
    private static final long serialVersionUID = 1;

    /**
     * Id for album.
     */
    private String id = "";
    /**
     * Label for album.
     */
    private String label = "";
    /**
     * Year of release.
     */
    private String year = "";
    /**
     * Title of the album.
     */
    private String title = "";
    /**
     * Tracks included in album.
     */
    private List trackList = null;
    /**
     * Album cover data.
     */
    private ArtworkItem artworkItem = null;

    /**
     * Default constructor.
     */
    public AlbumInfo() {
        super();
        // The list is created here so addTrack works on a fresh instance; after
        // setTrackList(null), addTrack throws NullPointerException.
        trackList = new ArrayList();
    }

    /**
     * @return the albumId
     */
    public final String getId() {
        return id;
    }

    /**
     * @param id the albumId to set
     */
    public final void setId(final String id) {
        this.id = id;
    }

    /**
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * @param newLabel the label to set
     */
    public final void setLabel(final String newLabel) {
        this.label = newLabel;
    }

    /**
     * @return the year
     */
    public final String getYear() {
        return year;
    }

    /**
     * @param newYear the year to set
     */
    public final void setYear(final String newYear) {
        this.year = newYear;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * @param newTitle the title to set
     */
    public final void setTitle(final String newTitle) {
        this.title = newTitle;
    }

    /**
     * @return the trackList
     */
    public final List getTrackList() {
        return trackList;
    }

    /**
     * @param newTrackList the trackList to set
     */
    public final void setTrackList(final List newTrackList) {
        // Stores the caller's list object itself, so later changes to it show up here and in
        // equals and hashCode.
        this.trackList = newTrackList;
    }

    /**
     * @param trackInfo
     *            Adds a trackInfo item to the track list.
     */
    public final void addTrack(final TrackInfo trackInfo) {
        trackList.add(trackInfo);
    }

    /**
     * @return the artworkItem
     */
    public final ArtworkItem getArtworkItem() {
        return artworkItem;
    }

    /**
     * @param newArtworkItem the artworkItem to set
     */
    public final void setArtworkItem(final ArtworkItem newArtworkItem) {
        this.artworkItem = newArtworkItem;
    }

    /**
     * Includes the track list, so each TrackInfo's own toString appears inside the braces.
     */
    @Override
    public final String toString() {
        return new StringBuffer()
                .append("\n\tAlbumInfo{").append(id).append(", ").append(label)
                .append(", ").append(year).append(", ").append(title).append(", ")
                .append(trackList).append(", ").append(artworkItem).append("}").toString();
    }

    /**
     * @return hashCode
     * */
    public int hashCode() {
        // Uses the same six fields as equals, so equal albums hash equally. A fresh album hashes
        // to 887503712: the four empty strings add 0 and the empty list adds 1, giving 28629152
        // before the last step, and null artwork then adds 0 after multiplying by 31.
        int result = 1;
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (label == null ? 0 : label.hashCode());
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (year == null ? 0 : year.hashCode());
        result = 31 * result + (trackList == null ? 0 : trackList.hashCode());
        result = 31 * result + (artworkItem != null ? artworkItem.hashCode() : 0);
        return result;
    }


    /**
     * @param obj
     *            object to compare
     * @return equality
     */
    @Override
    public boolean equals(final Object obj) {
        // An exact class match is required, so an instance of a subclass never equals an
        // AlbumInfo. Fields are compared null-safely, a null field matching only null, and the
        // first difference decides.
        boolean answer = true;
        if (obj == null) {
            answer = false;
        } else if (this == obj) {
            answer = true;
        } else if (getClass() != obj.getClass()) {
            answer = false;
        } else {
            final AlbumInfo other = (AlbumInfo) obj;
            if (id == null ? other.id != null : !id.equals(other.id)) {
                 answer = false;
            } else if (label == null ? other.label != null : !label.equals(other.label)) {
                answer = false;
            } else if (title == null ? other.title != null : !title.equals(other.title)) {
                answer = false;
            } else if (year == null ? other.year != null : !year.equals(other.year)) {
                answer = false;
            } else if (trackList == null ? other.trackList != null : !trackList.equals(other.trackList)) {
                answer = false;
            } else if (artworkItem == null ? other.artworkItem != null : !artworkItem.equals(other.artworkItem)) {
                answer = false;
            }
        }
        return answer;
    }

}
