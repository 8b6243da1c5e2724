package com.sonyericsson.trackid3.client.model.android;

/**
 * A common interface for all implementing Activities.
 */
public interface ApplicationUI {

	/**
	 * This method is called if the application cannot be initiated.
	 * 
	 * @param e
	 *            The exception thrown when the application failed to init.
	 * @param extraInfoFromModel
	 *            Extra information for some top logic reason.
	 */
	public void notifyApplicationInitFailed(final Exception e, final String extraInfoFromModel);

	/**
	 * This method is called when the application is ready and all initializing is done.
	 */
	public void notifyApplicationInitiated();

}
