package com.sonyericsson.trackid3.client.model.android.manager.track;

import com.sonyericsson.trackid3.client.model.domain.TrackItem;

/**
 * This interface specifies the methods that the track info manager
 * will access in order to update the ui with the track info.
 * It will be a class that handles the connection between
 * UI and Model.
 */
public interface TrackInfoUI {
    
    /**
     * Specific callback when track info has been retrieved.
     * @param track TrackItem
     */
    public abstract void trackInfoLoaded(TrackItem track);
    
    /**
     * When an error will occur in the data retrieval process
     * its important for the UI to be informed.
     * @param code code to add to error message
     * @param description description of the error
     */
    public abstract void error(final String code, final String description);

}
