package com.sonyericsson.trackid3.client.model.android.manager.tourinfo;

import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;

import java.util.List;

public interface TourInfoUI {

	/**
	 * Callback for when some tour info was loaded
	 * @param tourEvents
	 */
	void loadedTourInfo(List<TourEvent> tourEvents);

	/**
	 * Callback for situation where noo tour info is loaded!
	 */
	void noTourInfoLoaded();

    /**
     * Will get called in case there is an exception in the tour info task.
     * @param message further details about what could be wrong!
     * @param handlingType - the type of handler catching the exception
     */
	public void tourEventError(final String handlingType, final String message);
}
