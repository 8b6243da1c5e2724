package com.sonyericsson.trackid3.client.model.domain.artist;

import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class holding meta data about an artist.
 *
 */
public class ArtistInfo {

    /**
     * Artist Name.
     */
    private String artistName;
    /**
     * Artist biography.
     */
    private String biography;
    /**
     * Top tracks by artist.
     */
    private List topTracks;
    /** 
     * Artist picture.
     */
    private ArtworkItem artistImage;
    /**
     * Artist discography.
     */
    private List discography;
    /**
     * Error code, if error information exists.
     */
    private Integer error;

    /**
     * Default constructor.
     */
    public ArtistInfo() {
        // Both lists are created up front so addTopTrackItem and addToDiscogrphy work on a fresh
        // instance; after a setter stores null, the matching add method throws
        // NullPointerException.
        topTracks = new ArrayList();
        discography = new ArrayList();
    }

    /**
     * @return the artistName
     */
    public final String getArtistName() {
        return artistName;
    }

    /**
     * @param newArtistName the artistName to set
     */
    public void setArtistName(final String newArtistName) {
        this.artistName = newArtistName;
    }

    /**
     * @return the biography
     */
    public final String getBiography() {
        return biography;
    }

    /**
     * @param newBiography the biography to set
     */
    public final void setBiography(final String newBiography) {
        this.biography = newBiography;
    }

    /**
     * @return the topTracks
     */
    public final List getTopTracks() {
        return topTracks;
    }

    /**
     * @param newTopTracks the topTracks to set
     */
    public final void setTopTracks(final List newTopTracks) {
        this.topTracks = newTopTracks;
    }

    /**
     * @param trackItem
     *            Adds a track item to the top track list.
     */
    public final void addTopTrackItem(final TrackItem trackItem) {
        topTracks.add(trackItem);
    }

    /**
     * @return the discography
     */
    public final List getDiscography() {
        return discography;
    }

    /**
     * @param newDiscography the discography to set
     */
    public final void setDiscography(final List newDiscography) {
        this.discography = newDiscography;
    }

    /**
     * @param albumInfo
     *            Adds album to discography.
     */
    public final void addToDiscogrphy(final AlbumInfo albumInfo) {
        discography.add(albumInfo);
    }

    /**
     * @return the error
     */
    public final Integer getError() {
        return error;
    }

    /**
     * @param newError the error to set
     */
    public final void setError(final Integer newError) {
        // The error code takes part in equals and hashCode, so the same artist data with different
        // error codes is not equal.
        this.error = newError;
    }

    /**
     * @return the artist image
     */
    public ArtworkItem getArtistImage() {
        return artistImage;
    }

    /**
     * @param artistImage the artist image to set
     */
    public void setArtistImage(final ArtworkItem artistImage) {
        this.artistImage = artistImage;
    }

    /**
     * An exact class match is required, so subclass instances never equal an ArtistInfo. All six
     * fields are compared null-safely, and the first difference decides.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean equal = true;
        if (obj == null) {
            equal = false;
        } else if (this == obj) {
            equal = true;
        } else if (getClass() != obj.getClass()) {
            equal = false;
        } else {
            final ArtistInfo other = (ArtistInfo) obj;
            if (artistName == null ? other.artistName != null : !artistName.equals(other.artistName)) {
                equal = false;
            } else if (biography == null ? other.biography != null : !biography.equals(other.biography)) {
                equal = false;
            } else if (topTracks == null ? other.topTracks != null : !topTracks.equals(other.topTracks)) {
                equal = false;
            } else if (artistImage == null ? other.artistImage != null : !artistImage.equals(other.artistImage)) {
                equal = false;
            } else if (discography == null ? other.discography != null : !discography
                    .equals(other.discography)) {
                equal = false;
            } else if (error == null ? other.error != null : !error.equals(other.error)) {
                equal = false;
            }
        }
        return equal;
    }

    /**
     * @return hashCode
     * */
    public int hashCode() {
        // Same six fields as equals. A fresh instance hashes to 887533503: null name, biography,
        // image and error add 0, and each empty list adds 1, so the steps run 1, 31, 961, 29792,
        // 923552, 28630113, then times 31.
        int result = 1;
        result = 31 * result + (artistName == null ? 0 : artistName.hashCode());
        result = 31 * result + (biography == null ? 0 : biography.hashCode());
        result = 31 * result + (topTracks == null ? 0 : topTracks.hashCode());
        result = 31 * result + (artistImage == null ? 0 : artistImage.hashCode());
        result = 31 * result + (discography == null ? 0 : discography.hashCode());
        result = 31 * result + (error != null ? error.hashCode() : 0);
        return result;
    }
}
