/*
 * Fetches artist info over HTTP and parses it into an ArtistInfo, run as a state machine on the
 * Engine base class. startFetchingArtistInfo stores the url, clears the previous result and error,
 * and calls start. handleState then moves from STATE_DEFAULT to opening the connection. The
 * connection's callback, httpConectionManagerDone, picks parsing on success or abort on failure,
 * and both paths end in STATE_DONE, which stops the engine. The connectionManager field is shared
 * by the connect, parse and abort steps.
 */
package com.sonyericsson.trackid3.client.model.handler.artist;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.artist.ArtistInfoParser;

/**
 * Handles Artist Info parsing from artist server
 */
public class ArtistInfoHandler extends Engine implements ConnectionListener {
	private static final String ARTIST_INFO_ENGINE_NAME = "ArtistInfoEngine";
	
	private static final int STATE_INITIALIZE_CONNECTION = 10;
	private static final int STATE_PARSING_XML = 20;
	private static final int STATE_ABORT = 30;
	private static final int STATE_DONE = 100;
	
	/**
	 * Passed to setTimeout on each new connection manager before its request is started.
	 */
	private static final int HTTP_TIMEOUT = 10000;
	
	static Class artistInfoHandlerClass;
	/**
	 * Resolves this class once through loadClass and caches it in the static field, so every log
	 * line is prefixed with the fully qualified class name.
	 */
	private static final String LOG_PREFIX = null == artistInfoHandlerClass ? (artistInfoHandlerClass = loadClass("com.sonyericsson.trackid3.client.model.handler.artist.ArtistInfoHandler")).getName() : artistInfoHandlerClass.getName();
	
	private String url;

	
	private HttpConnectionManager connectionManager = null;
	private String errorCode = null;
	private ArtistInfo artistInfo;


	/**
	 * setEngine name
	 */
	public ArtistInfoHandler(){
		setEngineName(ARTIST_INFO_ENGINE_NAME);
	}
	
	/**
	 * Constructor
	 * @param engineListener  The listener for callbacks
	 */
	public ArtistInfoHandler(EngineListener engineListener){
		super(engineListener);
		setEngineName(ARTIST_INFO_ENGINE_NAME);
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.sonyericsson.mobile.engine.Engine#handleState(int)
	 */
	@Override
	protected void handleState(int state) {
		
		switch (state) {
		case STATE_DEFAULT:
			log("handleState(STATE_DEFAULT)");
			switchState(STATE_INITIALIZE_CONNECTION);
			break;
		case STATE_INITIALIZE_CONNECTION:
			log("handleState(STATE_INITIALIZE_CONNECTION)");
			getConnectionAndFetchArtistInfoOnCallback();
			break;
		case STATE_PARSING_XML:
			log("handleState(STATE_PARSING_XML)");
			parseIncomingXML();
			break;
		case STATE_DONE:
			log("handleState(STATE_DONE)");
			done();
			break;
		case STATE_ABORT:
			log("handleState(STATE_ABORT)");
			doAbort();
			break;
		default:
			break;
		}
	}
	
	private void done() {
		log("done()");
		stop(true);
	}
	
	private void doAbort() {
		log("doAbort()");
		if (null != connectionManager) {
			connectionManager.cancel();
		}
		// Abort also passes through STATE_DONE, so the engine stops the same way as after a parse,
		// and the errorCode set by the callback stays readable.
		switchState(STATE_DONE);  // We are done after abort.
	}
	
	
	/**
	 * Runs only after a successful callback, so connectionManager has already been created in the
	 * connect state; artistInfo is whatever the parser yields.
	 */
	private void parseIncomingXML(){
		ArtistInfoParser artistInfoParser = new ArtistInfoParser();
		artistInfoParser.parseInput(connectionManager.getResponseStream());
		artistInfo = artistInfoParser.getArtistInfo();	
		switchState(STATE_DONE); // We are done after parsing.
	}
	
	private void  getConnectionAndFetchArtistInfoOnCallback() {
		log("getArtistInfo(" + url + ") - initiating connection");
		connectionManager = getHttpConnectionManager(this, url);
		connectionManager.setTimeout(HTTP_TIMEOUT);
		// get(false) only starts the request; the outcome arrives through
		// httpConectionManagerDone, which picks the next state.
		connectionManager.get(false); //initiate connection		
	}
	
	/**
	 * Protected so a subclass can supply a different connection manager.
	 */
	protected HttpConnectionManager getHttpConnectionManager(ConnectionListener connectionListener, String url) {
		return new HttpConnectionManager(connectionListener, url);
	}
	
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
			// The error code is read from the manager before the abort state cancels it.
			errorCode = connectionManager.getErrorCode();
			switchState(STATE_ABORT);
		}
		
	}
	
	/**
	 * 
	 * @param url Artist info fetching
	 */
	public void startFetchingArtistInfo(String url) {
		// Clearing the old result and error keeps a failed run from exposing data left over from
		// an earlier fetch.
		this.url = url;
		this.artistInfo = null;
		this.errorCode = null;
		start();	
	}

	
	/**
	 * 
	 * @return an ArtistInfo object containing the the parsed artist info data, null if download data was
	 * invalid or if an error occurred
	 */
	public ArtistInfo getArtistInfo() {
		return artistInfo;
	}
	
	/**
	 * 
	 * @return the error code of an failed request
	 */
	public String getErrorCode() {
		return errorCode;
	}
	
	private static void log(String string) {
		ModelImpl.log(LOG_PREFIX, string);
	}
	
	/**
	 * Rethrows ClassNotFoundException as NoClassDefFoundError, an unchecked Error, so the static
	 * field initializer above needs no checked-exception handling.
	 */
	static Class loadClass(String className) {
	    try {
	      return Class.forName(className);
	    } catch (ClassNotFoundException ex) {
	      throw new NoClassDefFoundError(ex.getMessage());
	    }
	  }
}
