package com.sonyericsson.trackid3.client.adapter;

/**
 * An album art download that AlbumArtLoaderQueue starts when its turn comes.
 */
public interface AlbumArtLoader {

    /**
     * Starts the download; when it ends, the queue must be told through downloadFinished.
     */
    void downloadAlbumArt();
}
