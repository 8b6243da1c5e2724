package com.sonyericsson.trackid3.client;

import com.sonyericsson.trackid3.client.model.domain.MediaItem;

/**
 * Interface that represents a controller of view for the music identification
 * use case.
 * 
 */
public interface ViewCtrlRecognition {

    /**
     * Show the initial screen for music identification.
     */
    void showMain();

    /**
     * Show the view in charge of showing progress of the recording.
     */
    void showRecording();

    /**
     * Hide the view associated with the recording.
     */
    void hideRecording();

    /**
     * Show the view associated with the sending progress.
     */
    void showSending();

    /**
     * Hide the view that shows the progress of the sending.
     */
    void hideSending();

    /**
     * Show the results view with found media information
     * 
     * @param mediaItem The item to show
     */
    void showResults(MediaItem mediaItem);
}
