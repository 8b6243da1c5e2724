package com.sonyericsson.trackid3.client.model.android.manager.artist;

import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;

/**
 * Represents a UI to show the artist info to the user.
 */
public interface ArtistInfoUI {

	/**
	 * Register the artist info loaded by the manager.
	 *
	 * @param artistInfo a bean representation of the artist details
	 */
	void artistInfoLoaded(ArtistInfo artistInfo);
	
	/**
	 * Register an error that occurred while loading the artist info.
	 *
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 */
	void error(String errorCode, String errorMessage);

}
