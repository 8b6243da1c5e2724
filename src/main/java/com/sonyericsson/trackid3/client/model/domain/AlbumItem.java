package com.sonyericsson.trackid3.client.model.domain;

import com.sonyericsson.trackid3.client.model.domain.artist.AlbumInfo;

/**
 * Holds the album of a track: the id, label, year and title of an {@link AlbumInfo}.
 */
public class AlbumItem extends AlbumInfo {

    private static final long serialVersionUID = 1L;
}
