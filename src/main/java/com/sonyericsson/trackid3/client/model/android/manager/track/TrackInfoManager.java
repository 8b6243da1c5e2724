package com.sonyericsson.trackid3.client.model.android.manager.track;

import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;

/**
 * Controller for the GUI elements specific for the TrackInfo.
 */
public interface TrackInfoManager {
	
	/**
	 * Initialize the info retrieval.
	 * @param inputTrack the track that has been chosen for more information.
	 */
	public abstract void loadTrackInfo(TrackInfo inputTrack);

	/**
	 * This method is used to deliver resultant track ui elements.
	 * @return TrackInfoUI model.
	 */
	public abstract TrackInfoUI getUi();
}
