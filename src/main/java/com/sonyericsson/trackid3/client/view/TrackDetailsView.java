/*
 * Keeps the track details screen's state in one shared instance, sends its UI work to a
 * TrackDetailsViewHandler as Messages, and receives artist info results as an ArtistInfoUI. init
 * must run first, because every send is skipped while the handler is null. showTrackDetails saves
 * the artist name and the display data, asks the ArtistInfoManager to load artist info unless init
 * said it was already loaded, and posts SHOW_TRACK_DETAILS. A later artistInfoLoaded callback for
 * the same artist stores the info in ArtistInfoTO and posts SHOW_ARTIST_VIEW with the saved data.
 * cancel drops both the manager and the handler until init runs again.
 */
package com.sonyericsson.trackid3.client.view;

import android.app.Activity;
import android.os.Message;

import com.sonyericsson.trackid3.client.activity.TrackDetailsActivity;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoManager;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoUI;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.to.ArtistInfoTO;
import com.sonyericsson.trackid3.client.view.handler.TrackDetailsViewHandler;

/**
 * View class for TrackDetailsActivity
 *
 *
 */
public final class TrackDetailsView
			implements ArtistInfoUI {

	private static final boolean DOLOG = false;

	/**
	 * Created eagerly and shared by every caller, so fields set for one screen persist until init
	 * or showTrackDetails overwrite them.
	 */
	private static TrackDetailsView instance = new TrackDetailsView();

	private TrackDetailsViewHandler handler;

	/**
	 * Set by init; when true, showTrackDetails does not request artist info again.
	 */
	private boolean mArtistLoaded = false;

	/**
	 * The non-null start value keeps the equals call in artistInfoLoaded from throwing if a
	 * callback arrives before showTrackDetails.
	 */
	private String mArtistName = "";

	private TrackDetailsViewHandler.ShowTrackDetailsData mShowTrackDetailsData;

	private ArtistInfoManager mArtistInfoManager = null;

	private TrackDetailsView() {
	}

	public static TrackDetailsView getInstance() {
		return instance;
	}

	/**
	 * Initialize TrackDetailsViewHandler and artistInfoLoaded parameter
	 *
	 * @param activity - TrackDetailsActivity
	 * @param artistInfoLoaded - boolean value
	 */
	public void init(final Activity activity, final boolean artistInfoLoaded) {
		log("init()");
		mArtistLoaded = artistInfoLoaded;

		// Any other Activity leaves the previous handler, or null, in place.
		if (activity instanceof TrackDetailsActivity) {
			handler = new TrackDetailsViewHandler((TrackDetailsActivity) activity);
		}
	}

	public void showTrackDetails(final TrackItem item, final boolean isNavigatedToThisPage) {
		log("showTrackDetails()");

		// Kept so that artistInfoLoaded can drop results that belong to a different track.
		mArtistName = item.getArtistItem().getTitle();

		mShowTrackDetailsData = new TrackDetailsViewHandler.ShowTrackDetailsData(item, isNavigatedToThisPage);

		// Passing this registers the view for the artistInfoLoaded and error callbacks.
		mArtistInfoManager = ApplicationManager.getInstance().getArtistInfoManager(this);

		if (mArtistInfoManager != null && TrackDetailsActivity.isArtistEnabled() && !mArtistLoaded) {
			mArtistInfoManager.loadArtistInfo(item.getId());
		}

		if (handler != null) {
			handler.sendMessage(getMessage(TrackDetailsViewHandler.SHOW_TRACK_DETAILS,
					mShowTrackDetailsData));
		}
	}

	// Message helper.
	private Message getMessage(final int messageWhat, final Object message) {
		log("getMessage()");
		Message msg = new Message();
		// The message kind goes in arg1, not what; the handlers in this package switch on arg1.
		msg.arg1 = messageWhat;
		msg.obj = message;
		return msg;
	}

	private void log(final String msg) {
	}

	/**
	 * Sends the given media item to the handler for a favorite update or insert
	 *
	 * @param mediaItem - MediaItem
	 */
	public void updateFavoriteOrInsertMediaItem(final MediaItem mediaItem) {
		if (handler != null) {
			handler.sendMessage(getMessage(TrackDetailsViewHandler.SET_FAVORITE, mediaItem));
		}
    }

	@Override
	public void artistInfoLoaded(final ArtistInfo artistInfo) {

		if (artistInfo != null) {
			String artistName = artistInfo.getArtistName();

			// Ignores a result for another artist, for example a load that finishes after the user
			// opened a different track.
			if (artistName != null && mArtistName.equals(artistName)) {
				if (handler != null) {
					// Stored before posting, so the info is in ArtistInfoTO by the time the
					// handler processes SHOW_ARTIST_VIEW.
					ArtistInfoTO.getInstance().setArtistInfo(artistInfo);
					handler.sendMessage(getMessage(TrackDetailsViewHandler.SHOW_ARTIST_VIEW, mShowTrackDetailsData));
				}
			}
		}
	}

	@Override
	public void error(final String errorCode, final String errorMessage) {
		log("[ArtistInfo] error code: " + errorCode + " , error message: " + errorMessage);

	}

	public void cancel() {
		if (mArtistInfoManager != null) {
			mArtistInfoManager.cancel();
			mArtistInfoManager = null;
		}
		// With the handler cleared, every later send is skipped until init creates a new one.
		handler = null;
	}

	public void sendMessage(int what, boolean value) {
		if (handler != null) {
			// The boolean is autoboxed to a Boolean in obj.
			handler.sendMessage(getMessage(what, value));
		}
	}

}
