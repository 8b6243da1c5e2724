/*
 * Declares loading and cancelling artist info and access to its result UI.
 */
package com.sonyericsson.trackid3.client.model.android.manager.artist;

public interface ArtistInfoManager {

	void loadArtistInfo(String id);

	void cancel();
	
	ArtistInfoUI getUi();
	
}
