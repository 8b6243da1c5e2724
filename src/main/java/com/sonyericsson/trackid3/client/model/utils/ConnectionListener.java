package com.sonyericsson.trackid3.client.model.utils;

/**
 * 
 *	A connectionListener interface to be implemented by handlers accessing HttpConnectionManager.
 *
 */
public interface ConnectionListener {

	/**
	 * Report when the connections is finished.
	 * 
	 * With a success bool that shows if the connection worked.
	 * <br>
	 * Then call getResponseStream(), getStatusCode or whatever will work,
	 * see HttpConnectionManager.
	 * 
	 * @param success true if the connection was a success otherwise it was aborted for some reason.
	 */
	void httpConectionManagerDone(boolean success);
}
