package com.sonyericsson.trackid3.client.model.handler.tour;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEventsResponse;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.tour.TourInfoParser;

/**
 * This Engine is responsible for fetching 'Day of tour' data (TourEventsResponse object) from a
 * 'tour info url' and parsing the incoming XML into an TourEventsResponse object.
 */
public class TourInfoHandler extends Engine implements ConnectionListener {

    /**
     * The engine name
     */
    private static final String TourInfo_ENGINE_NAME = "TourInfoEngine";

    private static final int HTTP_TIMEOUT = 10000;

    /**
     * State for initializing connection
     */
    private static final int STATE_INITIALIZE_CONNECTION = 10;

    /**
     * State for parsing the incoming XML
     */
    private static final int STATE_PARSING_XML = 20;

    /**
     * The abort state
     */
    private static final int STATE_ABORT = 30;

    /**
     * The done state
     */
    private static final int STATE_DONE = 666;

    /** Log tag */
    private static final String LOG_TAG = TourInfoHandler.class.getName();

    /**
     * The url to fetch tour info from
     */
    private String url;

    /**
     * A reference to the ConnectionManager used to retrieve tour info
     */
    private HttpConnectionManager connectionManager;

    /**
     * The tourInfo response holder
     */
    private TourEventsResponse tourEvents;

    /**
     * Reference to a potential error code
     */
    private String errorCode;

    /**
     * Creates a TourInfoEngine instance
     */
    public TourInfoHandler() {
        super();
        super.setEngineName(TourInfo_ENGINE_NAME);
    }

    /**
     * Creates a TourInfoEngine instance and assigns a listener
     * @param listener the listener of this Engine
     */
    public TourInfoHandler(final EngineListener listener) {
        super(listener);
        super.setEngineName(TourInfo_ENGINE_NAME);
    }

    /**
     * Public interface to start fetching the tourInfo
     * @param tourEventUrl url to fetch tourEventsResponse object from
     */
    public void startFetchingTourInfo(final String tourEventUrl) {
        url = tourEventUrl;
        // Cleared so that getTourInfo and getErrorCode return null until a new fetch reports.
        tourEvents = null;
        errorCode = null;
        start();
    }

    /**
     * Retrieves any error code as callback from the HttpConnectionManager
     * @return the error code, or null if none was reported
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the fetched TourEventsResponse object
     * @return tourEvents the 'day of tour' response object.
     */
    public TourEventsResponse getTourInfo() {
        return tourEvents;
    }

    /**
     * Implementation of the {@link ConnectionListener} interface
     * @param success whether the http connection was successful
     */
    public void httpConectionManagerDone(final boolean success) {
        log("connectionManagerDone() : success " + success);
        if (success) {
            switchState(STATE_PARSING_XML);
        } else {
            // The error code is taken before aborting, so callers can read it through getErrorCode
            // once the engine has stopped.
            errorCode = connectionManager.getErrorCode();
            switchState(STATE_ABORT);
        }
    }

    /**
     * Cancels the connectionManager and moves to STATE_DONE.
     */
    protected void doAbort() {
        // The abort path ends in STATE_DONE, so the engine stops the same way as after a
        // successful parse.
        log("doAbort()");
        if (connectionManager != null) {
            connectionManager.cancel();
        }
        switchState(STATE_DONE);
    }

    /**
     * Stops this Engine.
     */
    protected void done() {
        log("done()");
        stop(true);
    }

    /**
     * {@inheritDoc}
     */
    protected void handleState(final int state) {
        switch (state) {
            // State 0 is logged as the default state and starts the connection immediately.
            case STATE_DEFAULT:
                log("handleState(STATE_DEFAULT)");
                switchState(STATE_INITIALIZE_CONNECTION);
                break;
            case STATE_INITIALIZE_CONNECTION:
                log("handleState(STATE_INITIALIZE_CONNECTION)");
                this.getConnectionAndFetchTourInfoOnCallback();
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
     * Issues a HTTP connection using the HttpConnectionManager and triggers a callback to this
     * object through the httpConnectionManagerDone method when the operation is finished, moving
     * to the next state as soon as return.
     */
    private void getConnectionAndFetchTourInfoOnCallback() {
        log("getTourInfo(" + url + ") - initiating connection");
        connectionManager = getHttpConnectionManager(this, url);
        // Every fetch uses HTTP_TIMEOUT. The result arrives asynchronously through
        // httpConectionManagerDone, which selects the next state.
        connectionManager.setTimeout(HTTP_TIMEOUT);
        connectionManager.get(false);
    }

    /**
     * Adaptor method for abstracting the HttpConnectionManager creation
     *
     * @param listener to this class
     * @param url to the server
     * @return a HttpConnectionManager instance
     */
    private HttpConnectionManager getHttpConnectionManager(final ConnectionListener listener,
            final String url) {
        return new HttpConnectionManager(listener, url);
    }

    /**
     * Parses the responseXML through an instance of TourInfoParser
     * TODO Thought: Change parser to accept a BufferedReader and start parsing
     * TODO "as soon" as data comes in instead of parsing in one entire chunk...
     */
    private void parseIncomingXML() {
        TourInfoParser parser = new TourInfoParser();
        // connectionManager is never cleared after success, so its response stream is still
        // available here.
        parser.parseInput(connectionManager.getResponseStream());
        tourEvents = parser.getTourInfo();

        // The engine finishes after parsing even if the parser produced no TourEventsResponse;
        // getTourInfo then returns null.
        switchState(STATE_DONE);
        return;
    }

    private void log(final String message) {
        ModelImpl.log(LOG_TAG, message);
    }
}
