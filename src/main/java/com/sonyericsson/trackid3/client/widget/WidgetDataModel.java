package com.sonyericsson.trackid3.client.widget;

import android.database.Cursor;

import java.io.Serializable;

/**
 * This class provides the necessary details that the Widget
 * will display.
 * 
 * It is Serializable so it can be passed as an intent extra.
 * 
 * @see Serializable
 */
public class WidgetDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mArtistTitle;

    private String mTrackTitle;

    private String mArtworkUrl;

    /**
     * Constructor
     * 
     * @param data The history cursor
     * @param position The row to read
     */
    public WidgetDataModel(Cursor data, int position) {
        if (data != null && !data.isClosed()) {            
            boolean reach = data.moveToPosition(position);
            if (reach) {
                mArtistTitle = data.getString(data.getColumnIndex("artist_title"));
                mTrackTitle = data.getString(data.getColumnIndex("track_title"));
                mArtworkUrl = data.getString(data.getColumnIndex("artwork_url"));
            }
        }
    }
    
    public String getArtistTitle() {
        return mArtistTitle;
    }

    public void setArtistTitle(String artistTitle) {
        this.mArtistTitle = artistTitle;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.mTrackTitle = trackTitle;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.mArtworkUrl = artworkUrl;
    }

}
