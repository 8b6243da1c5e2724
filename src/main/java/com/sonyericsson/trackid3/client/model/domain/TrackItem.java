/*
 * Serializable value object describing one track: identifiers, title and track number, ratings and
 * rank, external ids, a favourite flag, and nested artist, album, artwork and content-provider
 * items. Every string field except timestamp starts as an empty string, and the constructor
 * creates fresh nested items. A new instance therefore holds no null references apart from
 * timestamp, though setters can still store null. equals and hashCode both cover every field
 * except favorite, and toString flattens the scalar fields before appending each nested item's own
 * text.
 */
package com.sonyericsson.trackid3.client.model.domain;

import java.io.Serializable;

/**
 * Holds the details of a track.
 */
public class TrackItem implements Serializable {

    /**
     * A fixed serialVersionUID stops the runtime from deriving one from the class shape, so
     * compatible field changes keep earlier serialized instances readable. Serializing also
     * requires the four nested item types to be serializable.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    private String publicId = "";

    private String trackNo = "";

    private String title = "";

    private ArtistItem artistItem;

    private AlbumItem albumItem;

    private ArtworkItem artworkItem;

    private ContentProviderItem contentProviderItem;

    /**
     * Unlike the other strings, timestamp defaults to null, so toString prints "null" for it and
     * equals treats a fresh item's timestamp as different from an empty string.
     */
    private String timestamp = null;

    private int userRating = 0;

    private int communityRating = 0;

    private int rank = 0;

    private String pnid = "";

    private String spotifyID = "";

    private String isrc = "";

    /**
     * Left out of equals and hashCode, so two items that differ only in this flag are equal and
     * hash alike.
     */
    private boolean favorite;

    /**
     * Creating the nested items here lets toString call their toString methods directly; if a
     * setter replaces one of them with null, toString throws NullPointerException.
     */
    public TrackItem() {
        this.artistItem = new ArtistItem();
        this.albumItem = new AlbumItem();
        this.artworkItem = new ArtworkItem();
        this.contentProviderItem = new ContentProviderItem();
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getTrackNo() {
        return trackNo;
    }

    public final void setTrackNo(String trackNo) {
        this.trackNo = trackNo;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final ArtistItem getArtistItem() {
        return artistItem;
    }

    public final void setArtistItem(ArtistItem artistItem) {
        this.artistItem = artistItem;
    }

    public final AlbumItem getAlbumItem() {
        return albumItem;
    }

    public final void setAlbumItem(AlbumItem albumItem) {
        this.albumItem = albumItem;
    }

    public final ArtworkItem getArtworkItem() {
        return artworkItem;
    }

    public final void setArtworkItem(ArtworkItem artworkItem) {
        this.artworkItem = artworkItem;
    }

    public final ContentProviderItem getContentProviderItem() {
        return contentProviderItem;
    }

    public final void setContentProviderItem(ContentProviderItem contentProviderItem) {
        this.contentProviderItem = contentProviderItem;
    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public final int getUserRating() {
        return userRating;
    }

    public final void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    public final int getCommunityRating() {
        return communityRating;
    }

    public final void setCommunityRating(int communityRating) {
        this.communityRating = communityRating;
    }

    public final int getRank() {
        return rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public String getPnid() {
        return pnid;
    }

    public void setPnid(String pnid) {
        this.pnid = pnid;
    }

    public String getSpotifyID() {
        return spotifyID;
    }

    public void setSpotifyID(String spotifyID) {
        this.spotifyID = spotifyID;
    }

    public String getIsrc() {
        return isrc;
    }

    public void setIsrc(String isrc) {
        this.isrc = isrc;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPublicId() {
        return publicId;
    }

    public final void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    /**
     * The nested items are appended after the closing brace. For a fresh item, the first part
     * reads "\n\tTrackItem {, , , , null, 0, 0, 0, , , }": four empty strings, the null timestamp,
     * rank, user rating and community rating, then pnid, spotifyID and isrc.
     */
    @Override
    public String toString() {
        StringBuffer item = new StringBuffer();
        item.append("\n\tTrackItem {"
                + id + ", " + publicId + ", " + trackNo + ", " + title + ", ");
        item.append(timestamp + ", " + rank + ", " + userRating + ", " + communityRating + ", ");
        item.append(pnid + ", " + spotifyID + ", " + isrc + "}");
        item.append(this.artistItem.toString());
        item.append(this.albumItem.toString());
        item.append(this.artworkItem.toString());
        item.append(this.contentProviderItem.toString());

        return item.toString();
    }

    /**
     * Folds the fields with multiplier 31 starting from 1. Null references contribute 0, and int
     * arithmetic wraps on overflow. After the first step, result is 31 plus albumItem's hash, or
     * exactly 31 when albumItem is null. It covers the same fields equals compares, so equal items
     * always share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((albumItem == null) ? 0 : albumItem.hashCode());
        result = prime * result + ((artistItem == null) ? 0 : artistItem.hashCode());
        result = prime * result + ((artworkItem == null) ? 0 : artworkItem.hashCode());
        result = prime * result + communityRating;
        result = prime * result
                + ((contentProviderItem == null) ? 0 : contentProviderItem.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((publicId == null) ? 0 : publicId.hashCode());
        result = prime * result + ((isrc == null) ? 0 : isrc.hashCode());
        result = prime * result + ((spotifyID == null) ? 0 : spotifyID.hashCode());
        result = prime * result + ((pnid == null) ? 0 : pnid.hashCode());
        result = prime * result + rank;
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((trackNo == null) ? 0 : trackNo.hashCode());
        result = prime * result + userRating;
        return result;
    }

    /**
     * Compares field by field. Two null references match, but null never matches a non-null value,
     * so a null title differs from an empty one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing runtime classes instead of using instanceof means a subclass instance never
        // equals a plain TrackItem, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        TrackItem other = (TrackItem) obj;
        if (albumItem == null) {
            if (other.albumItem != null)
                return false;
        } else if (!albumItem.equals(other.albumItem))
            return false;
        if (artistItem == null) {
            if (other.artistItem != null)
                return false;
        } else if (!artistItem.equals(other.artistItem))
            return false;
        if (artworkItem == null) {
            if (other.artworkItem != null)
                return false;
        } else if (!artworkItem.equals(other.artworkItem))
            return false;
        if (communityRating != other.communityRating)
            return false;
        if (contentProviderItem == null) {
            if (other.contentProviderItem != null)
                return false;
        } else if (!contentProviderItem.equals(other.contentProviderItem))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (publicId == null) {
            if (other.publicId != null)
                return false;
        } else if (!publicId.equals(other.publicId))
            return false;
        if (isrc == null) {
            if (other.isrc != null)
                return false;
        } else if (!isrc.equals(other.isrc))
            return false;
        if (spotifyID == null) {
            if (other.spotifyID != null)
                return false;
        } else if (!spotifyID.equals(other.spotifyID))
            return false;
        if (pnid == null) {
            if (other.pnid != null)
                return false;
        } else if (!pnid.equals(other.pnid))
            return false;
        if (rank != other.rank)
            return false;
        if (timestamp == null) {
            if (other.timestamp != null)
                return false;
        } else if (!timestamp.equals(other.timestamp))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        if (trackNo == null) {
            if (other.trackNo != null)
                return false;
        } else if (!trackNo.equals(other.trackNo))
            return false;
        if (userRating != other.userRating)
            return false;
        return true;
    }

}
