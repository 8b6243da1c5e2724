package com.sonyericsson.trackid3.client.model.handler.ads;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.ads.AdParser;

/**
 * Handles advertisement info parsing from advertisemnet server.
 */
public class AdHandler extends Engine implements ConnectionListener {

	private static final String AD_ENGINE_NAME = "AdEngine";

	/**
	 * State ids must stay distinct and nonzero, since 0 is the engine's starting state handled in
	 * handleState.
	 */
	private static final int STATE_INITIALIZE_CONNECTION = 10;
	private static final int STATE_PARSING_XML = 20;
	private static final int STATE_ABORT = 30;
	private static final int STATE_DONE = 666;
	
	/**
	 * Passed to setTimeout for every fetch. It is half the value the artist info handler uses.
	 */
	private static final int HTTP_TIMEOUT = 5000;
	
	static Class adHandlerClass;
	/**
	 * Evaluates to the fully qualified class name. If the lookup fails, class initialization
	 * throws NoClassDefFoundError.
	 */
	private static final String LOG_TAG = null == adHandlerClass ? (adHandlerClass = loadClass("com.sonyericsson.trackid3.client.model.handler.ads.AdHandler")).getName() : adHandlerClass.getName();
	
	private String url;
	private HttpConnectionManager connectionManager;
	private Ad ad;
	private String errorCode;

	/**
	 * constructor
	 */
	public AdHandler() {
		setEngineName(AD_ENGINE_NAME);
	}
	
	/**
	 * Constructor
	 * @param engineListener  The listener for callbacks
	 */
	public AdHandler(EngineListener engineListener) {
		super(engineListener);
		setEngineName(AD_ENGINE_NAME);
	} 
	
	
	/**
	 * 
	 * @param url the address to fetch the advertisement from
	 */
	public void startFetchingAd(String url) {
		// The url must be set before start, because the connection state reads it. Clearing ad
		// makes getAd return null until a new parse completes.
		this.url = url;
		this.ad = null; //clear any previous data first
		this.errorCode = null;
		start();
		
	}
	
	/**
	 * 
	 * @return The error code in string format
	 */
	public String getErrorCode() {
		return errorCode; 
	}
	
	/**
	 * 
	 * @return an Ad object containing the the parsed advertisement data, null if download data was
	 * invalid or if an error occured.
	 */
	public Ad getAd() {
		return ad;
	}
	
	/* From ConnectionListener */
	
	/*
	 * (non-Javadoc)
	 * @see com.sonyericsson.trackid3.client.model.utils.ConnectionListener#httpConectionManagerDone(boolean)
	 */
	@Override
	public void httpConectionManagerDone(boolean success) {
		log("connectionManagerDone() : success " + success);
		if (success) {
			switchState(STATE_PARSING_XML);
		} 
		else 
		{
			// The error code is read before switching to abort, because doAbort cancels this
			// manager.
			errorCode = connectionManager.getErrorCode();
			switchState(STATE_ABORT);
		}
	}

	/**
	 * connectionManager is null if abort comes before any connection was created. Both paths end
	 * in STATE_DONE so the engine always stops.
	 */
	protected void doAbort() {
		log("doAbort()");
		if (null != connectionManager) {
			connectionManager.cancel();
		}
		switchState(STATE_DONE);
	}

	protected void done() {
		log("done()");
		stop(true);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sonyericsson.mobile.engine.Engine#handleState(int)
	 */
	@Override
	protected void handleState(int state) {
		// Flow: 0 goes to initialize, the callback picks parsing or abort, and both lead to done.
		// Unknown states are ignored.
		switch (state) {
		case STATE_DEFAULT:
			log("handleState(STATE_DEFAULT)");
			switchState(STATE_INITIALIZE_CONNECTION);
			break;
		case STATE_INITIALIZE_CONNECTION:
			log("handleState(STATE_INITIALIZE_CONNECTION)");
			getConnectionAndFetchAdOnCallback();
			break;
		case STATE_PARSING_XML:
			log("handleState(STATE_PARSING_XML)");
			parseIncomingXML();
			break;
		case STATE_ABORT:
			log("handleState(STATE_ABORT)");
			doAbort();
			break;
		case STATE_DONE:
			log("handleState(STATE_DONE)");
			done();
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Nothing switches state here. The next state is chosen in httpConectionManagerDone when the
	 * manager reports back.
	 */
	private void  getConnectionAndFetchAdOnCallback() {
		log("getAd(" + url + ") - initiating connection");
		connectionManager = getHttpConnectionManager(this, url);
		connectionManager.setTimeout(HTTP_TIMEOUT);
		connectionManager.get(false); //initiate connection
	}
	
	/**
	 * This factory is private, so unlike ArtistInfoHandler's it cannot be overridden.
	 */
	private HttpConnectionManager getHttpConnectionManager(ConnectionListener connectionListener, String url) {
		return new HttpConnectionManager(connectionListener, url);
	}

	/**
	 * Reached only after a successful connection, so connectionManager is set and its response
	 * stream is read.
	 */
	private void parseIncomingXML() {
		AdParser adParser = new AdParser();
		adParser.parseInput(connectionManager.getResponseStream());
		ad = adParser.getAd();
		
		//regardless if we get invalidated data or if valid data everything went well with parsing
		//(potentially invalidated data can be handled by calling parts)
		switchState(STATE_DONE); 
	}
	
	private void log(String string) {
		ModelImpl.log(LOG_TAG, string);
	}

	static Class loadClass(String className) {
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException ex) {
	      throw new NoClassDefFoundError(ex.getMessage());
	    }
	  }
}
