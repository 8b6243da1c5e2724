/*
 * Runs track-details UI work on the handler's thread, choosing the action from message.arg1 rather
 * than message.what. SHOW_TRACK_DETAILS expects a ShowTrackDetailsData payload and passes it to
 * TrackDetailsViewHelper. SET_FAVORITE expects a MediaItem and stores its favorite state through
 * HistoryHelper. SHOW_ARTIST_VIEW shows artist info only when TrackDetailsActivity reports the
 * artist view is enabled; other codes are ignored.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sonyericsson.trackid3.client.activity.TrackDetailsActivity;
import com.sonyericsson.trackid3.client.activity.TrackDetailsViewHelper;
import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

/**
 * Populates the track details view with data.
 */
public class TrackDetailsViewHandler extends Handler {

    TrackDetailsViewHelper viewHelper;
    public static final int SHOW_TRACK_DETAILS = 1;
    private Context ctx;
    public static final int SET_FAVORITE = 2;
    public static final int SHOW_ARTIST_VIEW = 3;

    /**
     * Payload placed in message.obj for SHOW_TRACK_DETAILS, pairing the track with whether it was
     * opened from the chart.
     */
    public static class ShowTrackDetailsData {

        private TrackItem trackItem;
        private boolean navigatedFromChart;

        public ShowTrackDetailsData(TrackItem trackItem, boolean navigatedFromChart) {
            this.trackItem = trackItem;
            this.navigatedFromChart = navigatedFromChart;
        }
    }

    public TrackDetailsViewHandler(TrackDetailsActivity trackDetailsActivity) {
        // The application context is kept only to reach the content resolver for SET_FAVORITE.
        ctx = trackDetailsActivity.getApplicationContext();
        viewHelper = new TrackDetailsViewHelper(trackDetailsActivity);
    }

    private void log(String string) {
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.arg1) {
            case SHOW_TRACK_DETAILS: {
                log("handleMessage(SHOW_TRACK_DETAILS)");
                ShowTrackDetailsData showTrackDetailsData = (ShowTrackDetailsData) message.obj;
                TrackItem trackItem = showTrackDetailsData.trackItem;
                boolean navigatedFromChart = showTrackDetailsData.navigatedFromChart;

                // The second argument is the negation of navigatedFromChart: true when the track
                // was not opened from the chart.
                viewHelper.showTrack(trackItem, !navigatedFromChart);
            }
                break;
            case SET_FAVORITE: {
                log("handleMessage(SET_FAVORITE)");
                // message.obj must hold a MediaItem here; the helper updates its favorite flag or
                // inserts it if it is not stored yet.
                MediaItem trackItem = (MediaItem) message.obj;
                HistoryHelper hh = new HistoryHelper(ctx.getContentResolver());
                hh.updateFavoriteOrInsertMediaItem(trackItem);
            }
                break;
            case SHOW_ARTIST_VIEW:
                log("handleMessage(SHOW_ARTIST_VIEW)");
                // When the artist view is disabled the message is dropped without any UI change.
                if (TrackDetailsActivity.isArtistEnabled()) {
                    viewHelper.showArtistInfo();
                }
                break;
            default:
                break;
        }
    }
}
