package com.sonyericsson.trackid3.client.model.handler.track;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.track.TrackInfoParser;

/**
 * 
 * Gets a TrackInfo xml-feed for specified track-id.
 * This xml is then parsesd and stored in TrackItem object.
 * 
 */
public class TrackInfoHandler extends Engine implements ConnectionListener{

    /**
     * Both constructors set this name, so every instance reports itself to the engine and its
     * listener as "TrackInfoEngine".
     */
    private static final String TRACK_INFO_ENGINE_NAME = "TrackInfoEngine";
    private static final int HTTP_TIMEOUT = 10000;
    // states start with 10 here, 0 is the default state
    private static final int STATE_INITIALIZE_CONNECTION = 10;
    /**
     * handleState ignores any state not listed in its switch.
     */
    private static final int STATE_PARSING_XML = 20;
    private static final int STATE_ABORT = 30;
    private static final int STATE_DONE = 100;

    /**
     * The track info URL
     */
    private String url;
    
    /**
     * The parsed track info result is put in this TrackItem object
     * when success.
     */
    private TrackItem trackItem;
    
    /**
     * An errorcode if HTTP-connection fails 
     */
    private String errorCode=null;
    
    /**
     * The connetionManager used to make the http-get return the trackinfo xml.
     */
    private HttpConnectionManager connectionManager = null;
    
    public TrackInfoHandler(){
        super.setEngineName(TRACK_INFO_ENGINE_NAME);
    }
    
    /**
     * Use this constructor if an engine listener is to be set.
     * Notifications for success, failure and state changes will be sent to the engine listener.
     * Make sure to call start() on the engine to get it to start
     * 
     * @param listener object implementing EngineListener and the callback methods
     */
    public TrackInfoHandler(EngineListener listener){
        super(listener);
        super.setEngineName(TRACK_INFO_ENGINE_NAME);
    }
    
    /**
     * Subclasses can override this factory to supply another connection manager. The manager
     * reports back through httpConectionManagerDone on this handler.
     */
    protected HttpConnectionManager getHttpConnectionManager(ConnectionListener connectionListener, String url) {
    	return new HttpConnectionManager(connectionListener, url);
    }
    
    /**
     * Start<br>
     * <br> 
     * Fetches the track info http-get and returns a trackItem object<br>
     * <br>
     * No Client information applied in query
     * 
     * @param trackInfoUrl the URL to be fetched.
     */
    public void startFetchingTrackInfo(String trackInfoUrl) {
        // trackItem is cleared so getTrackItem returns null until this run finishes parsing.
        // errorCode is cleared so an earlier failure does not carry over to this run.
        url = trackInfoUrl;
        trackItem = null;
        errorCode = null;
        super.start();
    }
    
    /**
     * If pass, returns resulting TrackItem
     */
    public TrackItem getTrackItem() {
        return trackItem;
    }
    
    /**
     * A errorcode given by the connection manager. If not null, the get call failed.
     */
    public String getErrorCode(){
    	return errorCode;
    }
    
    
    //State Handling 
    protected void handleState(int state) {
        // Flow: 0, then INITIALIZE_CONNECTION, then the callback picks PARSING_XML on success or
        // ABORT on failure. Both paths end in DONE, which stops the engine.
        switch (state) {
            case STATE_DONE: {
                log("handleState(STATE_DONE)");
                done();
                break;
            }
            case STATE_ABORT: {
                log("handleState(STATE_ABORT)");
                doAbort();
                break;
            }
            case STATE_DEFAULT: {
                log("handleState(STATE_DEFAULT)");
                // This should always be the first step
                switchState(STATE_INITIALIZE_CONNECTION);
                break;
            }
            case STATE_INITIALIZE_CONNECTION: {
                log("handleState(STATE_INITIALIZE_CONNECTION)");                
                getConnectionAndFetchTrackInfoOnCallback();
                break;
            }
           
            case STATE_PARSING_XML: {
                log("handleState(STATE_PARSING_XML)");
                parseIncomingXML();
                break;
            }
        }
    }

    
    
    /**
     * Initiates the HttpConnectionManager. 
     * Makes the connection asynchronous
     */
    private void getConnectionAndFetchTrackInfoOnCallback() {
        log("getTrackInfo(" + url + ") - initiating connection");
            
        // Each run gets a new manager. It is kept in a field so parsing and abort can reach it
        // after the callback.
        connectionManager = getHttpConnectionManager(this, url);
        connectionManager.setTimeout(HTTP_TIMEOUT);
        // Returns before the response arrives. The state machine resumes only from
        // httpConectionManagerDone.
        connectionManager.get(false);
    }

    /**
     * When connection is done this callback method is executed
     */
    public void httpConectionManagerDone(boolean success) {
        log("connectionManagerDone() : success=" + success);
        if (success) {
            switchState(STATE_PARSING_XML);
        } else {
        	// errorCode is written only on failure, so a successful run leaves it null.
        	errorCode = connectionManager.getErrorCode();
            switchState(STATE_ABORT);
        }
    }

    private void parseIncomingXML() {
        TrackInfoParser trackInfoParser = new TrackInfoParser();
        // The parser's result is stored as-is, and the state moves to DONE whether or not it
        // yields a TrackItem.
        trackInfoParser.parseInput(connectionManager.getResponseStream());
        trackItem = trackInfoParser.getTrackItem();
        switchState(STATE_DONE);
    }
    
    //Help Methods
    private void doAbort() {
        log("doAbort()");
        // Null when abort comes before a connection was created.
        if (connectionManager != null) {
            connectionManager.cancel();
        }
        
        // Always switch to STATE_DONE after abort, so that the
        // engine is shut down properly
        switchState(STATE_DONE);        
    }

    private void done() {
        log("done()");
        stop(true);
    }

    //Log stuff
    static Class trackInfoHandlerClass;
    /**
     * Wraps the checked ClassNotFoundException in an Error so the static initializer below can
     * call this without a try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static final String LOG_PREFIX;
    static {
        // LOG_PREFIX ends up as the fully qualified class name.
        if (trackInfoHandlerClass == null) {
            trackInfoHandlerClass = classForName("com.sonyericsson.trackid3.client.model.handler.track.TrackInfoHandler");
        }
        LOG_PREFIX = trackInfoHandlerClass.getName();
    }
    private static void log(String info) {
        ModelImpl.log(LOG_PREFIX, info);
    }
    
}
