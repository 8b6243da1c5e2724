/*
 * Declares the history operations: getting the UI callback, refreshing, deleting one or all
 * tracks, and reporting a newly added track.
 */
package com.sonyericsson.trackid3.client.model.android.manager.history;

/**
 * The <code>HistoryManager</code> interface.
 */
public interface HistoryManager {

    HistoryUI getHistoryUI();

    void refreshHistory();

    void deleteAllTracks();

    void deleteTrack(int database_row_id, String spotify_id);

    void trackAdded(int database_row_id);

}
