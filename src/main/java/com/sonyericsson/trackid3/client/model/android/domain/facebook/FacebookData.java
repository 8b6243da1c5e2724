package com.sonyericsson.trackid3.client.model.android.domain.facebook;

import com.sonyericsson.trackid3.client.model.utils.URLUtils;

/**
 * What a like, unlike or like status request is about: the like page of a track, and the comment
 * to post with a like.
 */
public class FacebookData {

    private String likeUrl;

    private String comment;

    /**
     * @param facebookUrl the base url of the like pages
     * @param publicTrackId the public id of the track
     * @param comment the comment, or null
     */
    public FacebookData(final String facebookUrl, final String publicTrackId,
            final String comment) {
        this.likeUrl = URLUtils.addTrailingSlashIfNeeded(facebookUrl) + "track/" + publicTrackId;
        this.comment = comment;
    }

    /**
     * @return the like page of the track: the base url, "track/" and the public track id
     */
    public final String getLikeUrl() {
        return likeUrl;
    }

    public final String getComment() {
        return comment;
    }
}
