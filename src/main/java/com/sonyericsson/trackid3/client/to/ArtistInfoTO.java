package com.sonyericsson.trackid3.client.to;

import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;

/**
 * The Transfer Object of the artist
 * info, implemented as a Singleton class.
 */
public class ArtistInfoTO {

    /**
     * Created lazily by getInstance under MUTEX_ARTIST.
     */
    private static ArtistInfoTO mInstance = null;

    private ArtistInfo mArtistInfo;

    /**
     * Used as a synchronization lock for a mArtistInfo data object.
     */
    public static final Object MUTEX_ARTIST = new Object();

    /**
     * Hidden default constructor
     */
    private ArtistInfoTO() {

    }

    /**
     * Returns the unique instance of the class.
     *
     * @return ArtistInfoTO
     */
    public static ArtistInfoTO getInstance() {
        // The null check and the creation share one lock, so concurrent first calls cannot create
        // two instances.
        synchronized (MUTEX_ARTIST) {
            if (mInstance == null) {
                mInstance = new ArtistInfoTO();
            }
        }
        return mInstance;
    }

    /**
     * Returns the ArtistInfo container
     *
     * @return ArtistInfo
     */
    public ArtistInfo getArtistInfo() {
        // Uses the same public lock as getInstance; any outside code holding MUTEX_ARTIST blocks
        // reads and writes here.
        synchronized (MUTEX_ARTIST) {
            return mArtistInfo;
        }
    }

    /**
     * Set the ArtistInfo
     *
     * @param artistInfo ArtistInfo
     */
    public void setArtistInfo(final ArtistInfo artistInfo) {
        synchronized (MUTEX_ARTIST) {
            mArtistInfo = artistInfo;
        }
    }
}
