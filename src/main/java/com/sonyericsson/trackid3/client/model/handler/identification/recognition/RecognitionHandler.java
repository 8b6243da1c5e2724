package com.sonyericsson.trackid3.client.model.handler.identification.recognition;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.location.AbstractLocationManager;
import com.sonyericsson.mobile.properties.PropertiesParser;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.domain.identification.recognition.RecognitionItem;
import com.sonyericsson.trackid3.client.model.identification.IdentificationListener;
import com.sonyericsson.trackid3.client.model.utils.ConnectionListener;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.utils.Record;
import com.sonyericsson.trackid3.client.model.xml.identification.recognition.RecognitionParser;
import com.sonyericsson.trackid3.client.model.xml.identification.recognition.RecognitionSerializer;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The RecognitionHandler records using Record, posts the audio clip to the TrackID3 server
 * and returns a MediaItem object.
 */
public class RecognitionHandler extends Engine implements EngineListener, ConnectionListener {
    // Engine name
    public static final String ENGINE_NAME = "RecognitionHandler"; //$NON-NLS-1$

    /** Log tag */
    private static final String LOG_TAG = "RecognitionHandler";

    // Default bitrate value for Android
    public static final String BITRATE_ANDROID = "12.2"; //$NON-NLS-1$
    // Default bitrate value for J2ME
    public static final String BITRATE_J2ME = "12.2"; //$NON-NLS-1$

    /** Start recording */
    public static final int STATE_RECORD = 10;
    /** Post */
    public static final int STATE_POST = 20;
    /** Parse response */
    public static final int STATE_PARSE = 30;
    /** Abort recording and posting */
    public static final int STATE_ABORT = 80;
    /** Quit engine */
    public static final int STATE_QUIT = 90;

    /** Callback to the Controller */
    protected IdentificationListener listener;

    /** Holds a reference to the latest serviceHelloItem */
    protected ServiceHelloItem serviceHelloItem;

    /** Holds a reference to the latest recognitionItem */
    protected RecognitionItem recognitionItem = null;

    /** Holds a reference to the responseStream received from the server */
    protected InputStream responseStream = null;

    /** Indicator whether to the recording has been finished or not */
    protected boolean recordDone = false;

    /** Holds a reference to the Record instance */
    protected Record record = null;

    /** Holds the state of the RecognitionHandler */
    private boolean success = true;

    /** Holds a reference to the HttpConnectionManager used for posting */
    protected HttpConnectionManager postManager = null;

    /** If abort has been called */
    protected boolean aborted = false;

    /**
     * The longitude of the current location, may be null in which case there is no geo data saved
     * together with the MediaItem
     */
    private Double longitude;

    /**
     * The latitude of the current location, may be null in which case there is no geo data saved
     * together with the MediaItem
     */
    private Double latitude;

    /**
     * Recording time
     */
    private int recordingTime = 0;

    /**
     * The bitrate to be used for the recording
     */
    private String bitrate;

    /**
     * Creates a new RecognitionHandler instance.
     *
     * @param listener      the listener of this engine
     * @param iListener     callback to the Controller
     * @param recordingTime time to record
     * @param bitrate the bitrate which will be used e.g. "12.2"
     */
    public RecognitionHandler(
            EngineListener listener,
            IdentificationListener iListener,
            int recordingTime,
            String bitrate) {
        super(listener);
        this.setEngineName(ENGINE_NAME);
        this.listener = iListener;
        this.recordingTime = recordingTime;
        this.bitrate = bitrate;
    }

    /**
     * This is the main state machine for the RecognitionHandler
     *
     * @param state the state that will be requested
     */
    protected void handleState(int state) {
        switch (state) {
        case STATE_RECORD:
            log("handleState(handleState)"); //$NON-NLS-1$
            listener.statusChanged(STATE_RECORD);

            /* Only start the recording if not running in the device emulator */
            if (!inEmulator()) {
                doRecord();
            }
            break;
        case STATE_POST:
            log("handleState(handleState)"); //$NON-NLS-1$
            listener.statusChanged(STATE_POST);

            // Coordinates are read only once a recognitionItem exists and are kept in fields until
            // doParseResponse. If no location is available they stay null, and the MediaItem gets
            // no geo data.
            addGeoLocation();
            doPost();
            break;
        case STATE_PARSE:
            log("handleState(handleState)"); //$NON-NLS-1$
            listener.statusChanged(STATE_PARSE);

            doParseResponse();
            break;
        case STATE_ABORT:
            log("handleState(STATE_ABORT)"); //$NON-NLS-1$
            listener.statusChanged(STATE_ABORT);
            doAbort();
            break;
        case STATE_QUIT:
            log("handleState(STATE_QUIT)"); //$NON-NLS-1$
            listener.statusChanged(STATE_QUIT);
            quit();
            break;
        // State 0 is logged as the default state and forwards straight to STATE_RECORD.
        case STATE_DEFAULT:
            log("handleState(STATE_DEFAULT)"); //$NON-NLS-1$
            switchState(STATE_RECORD);
            break;
        default:
            break;
        }
    }

    /**
     * Retrieves the current location, if a location manager is available.
     */
    protected void addGeoLocation() {
        log("addGeoLocation()");
        if (recognitionItem != null) {
            AbstractLocationManager locationManager = AbstractLocationManager.getLocationManager();
            if (locationManager != null && locationManager.isLocationAvailable()) {
                longitude = locationManager.getLongitude();
                latitude = locationManager.getLatitude();
                log("longitude: " + longitude + ", latitude: " + latitude);
            }
        }
    }

    /**
     * Starts recording
     */
    protected void doRecord() {
        log("doRecord()");

        // Create a new record instance, and start to record
        record = getRecord(this, recordingTime);
        record.start();
    }

    /**
     * Posts the audio clip to the TrackID3 server through a HttpConnectionManager instance
     */
    protected void doPost() {
        // Confirm that the ServiceHello-instance has been initialized
        log("doPost()");

        // A post needs both the service hello and a finished recording, which can arrive in either
        // order. If the hello is still missing, nothing happens here; setServiceHelloItem switches
        // to STATE_POST once it arrives and recordDone is set.
        if (serviceHelloItem == null) {
            log("serviceHelloItem was null - waiting for serviceHelloItem to be set!");

        } else if (serviceHelloItem.getUrl() == null) {
            // Only the error is reported; no state switch follows, so the engine does not abort or
            // quit from here.
            listener.error(getPropertiesErrorCode());

        // Check if it is time to post
        } else if (isRecordDone()) {

            // allocate a recognitionSerializer instance
            RecognitionSerializer serializer = getRecognitionSerializer();

            // Create a HttpConnection
            postManager = getHttpConnectionManager(this, serviceHelloItem.getUrl());

            // send the xml generated with the serializer, to the connection.
            postManager.post(serializer.getRecognitionXml(serviceHelloItem, recognitionItem));
        }
    }

    /**
     * Returns true if the recording has been finished, false otherwise.
     *
     * @return true if recording is done.
     */
    protected boolean isRecordDone() {
        // Becomes true only in engineStopped, after the Record engine reports success.
        return recordDone;
    }

    /**
     * Helper method for getting the error code "errorServiceHelloUrlNotSet".
     */
    private String getPropertiesErrorCode() {
        // The error code is read from /errors.properties on the classpath. It stays null if the
        // file cannot be loaded.
        PropertiesParser parser = new PropertiesParser();
        boolean propertiesInitialized = parser.initProperties(
                getClass().getResourceAsStream("/errors.properties"));

        String errorCode = null;
        if (propertiesInitialized) {
            errorCode = parser.getProperty("errorServiceHelloUrlNotSet").getValue();
        }

        return errorCode;
    }

    /**
     * Callback for the HttpConnectionManager
     *
     * @param success if the connection success or not
     */
    public void httpConectionManagerDone(boolean success) {
        int nextState;
        if (success) {
            // Retrieve the responseStream from HttpConnectionManager
            responseStream = postManager.getResponseStream();
            nextState = STATE_PARSE;
        } else {
            if (listener != null) {
                listener.error(postManager.getErrorCode());
            }
            nextState = STATE_ABORT;
        }
        // Cleared so that a later doAbort does not cancel a connection that has already finished.
        postManager = null;
        switchState(nextState);
    }

    /**
     * Check if the serviceHello is set, so the engine can continue with parsing
     *
     * @return true if ServiceHello is set, false otherwise
     */
    protected boolean checkForServiceHello() {
        // Reports only whether a hello item has been set, not whether its URL is present.
        return (serviceHelloItem == null ? false : true);
    }

    protected void doParseResponse() {
        log("doParseResponse()");

        // Allocate a Parser instance
        RecognitionParser parser = getRecognitionParser();

        // Parse the responseStream received from the connection
        parser.parse(responseStream);

        // Get the MediaItem from the parser
        MediaItem multiMediaItem = parser.getMediaItem();

        // The parser may yield no MediaItem. Null is still passed to listener.success, but without
        // coordinates.
        if (multiMediaItem != null) {
            // Add GPS coordinates
            multiMediaItem.setLongitude(longitude);
            multiMediaItem.setLatitude(latitude);
            log("media item: " + multiMediaItem.toString());
        }

        // Send the parsed MediaItem object to the Controller
        listener.success(multiMediaItem);

        // After parsing, the engine always quits, whether or not a MediaItem was found.
        switchState(STATE_QUIT);
    }

    public void doAbort() {
        log("doAbort()");
        // success is set to false only here, so isSuccess reports false for every aborted run.
        this.aborted = true;
        this.success = false;

        HttpConnectionManager post = postManager;
        if (post != null) {
            post.cancel();
        }
        Record recording = record;
        if (recording != null) {
            try {
                // The listener is detached before cancelling, so a cancelled recording cannot
                // reach engineStopped and report an error or request STATE_ABORT a second time.
                recording.removeEngineListener(this);
            } catch (NullPointerException e) {
                // do nothing
            }
            if (recording.isRunning()) {
                recording.cancel();
            }
        }
        switchState(STATE_QUIT);
    }

    /**
     * Creates the recognitionItem.
     * This method is being triggered by record.engineStopped(), after the record thread is done.
     *
     * @param b type byte[] the audio clip which is to be sent to the TrackID3 server.
     */
    protected void createRecognitionItem(byte[] b) {
        log("createRecognitionItem()");
        String platform = getCurrentPlatform();

        recognitionItem = new RecognitionItem();
        // Set the recognitionItems values
        recognitionItem.setSource("microphone");
        recognitionItem.setCodec("audio/amr");
        recognitionItem.setType("clip");
        recognitionItem.setEncoder("AMR_NB");
        recognitionItem.setSeqNo("1");
        recognitionItem.setClipBuffer(b);
        // The configured recording time is used as the clip length, not a length measured from the
        // buffer.
        recognitionItem.setClipLength(this.recordingTime);

        // The bitrate differs depending which platform you run on.
        if (platform.equals("Android")) {
            // A bitrate of value 0.0 is not allowed
            if ((bitrate.equals("0.0")) || (bitrate.equals(""))) {
                bitrate = BITRATE_ANDROID;
            }
            recognitionItem.setBitrate(bitrate);

        } else if (platform.equals("J2ME")) {
            recognitionItem.setBitrate(BITRATE_J2ME);
        } else {
            log("Uknown platform: " + platform);
        }
        switchState(STATE_POST);
    }

    /**
     * Returns the current platform
     *
     * @return the platform name, e.g. Android or J2ME
     */
    protected String getCurrentPlatform() {
        return AbstractDeviceInfoManager.getInfoManager().getPlatform();
    }

    /**
     * Called when an engine has stopped; handles the result of the Record engine.
     *
     * @param e the engine that stopped
     */
    public synchronized void engineStopped(Engine e) {
        // Only the stop of our own Record engine is handled; other engines are ignored. record is
        // cleared afterwards, so doAbort and quit no longer touch the finished recording.
        if (e == record) {
            if (record.isSuccess()) {
                // Confirm that no errors are reported back from the Record engine,
                // and send the record object to the recognitionItem
                recordDone = true;
                this.createRecognitionItem(record.getClip());
            } else {
                // An error has been reported from the Record engine
                listener.error(record.getErrorCode());
                switchState(STATE_ABORT);
            }
            this.record = null;
        }
    }

    /**
     * This method will be called as soon as the engine receives STATE_QUIT
     */
    protected void quit() {
        log("quit()");
        // References are dropped on quit. Because listener is null afterwards,
        // httpConectionManagerDone checks it before reporting errors.
        listener = null;
        responseStream = null;
        recognitionItem = null;
        serviceHelloItem = null;
        record = null;
        stop();
    }

    /**
     * The callback set in the IdentificationHandler.
     *
     * @param serviceHello the service hello item
     */
    public synchronized void setServiceHelloItem(ServiceHelloItem serviceHello) {
        log("setServiceHelloItem()");
        this.serviceHelloItem = serviceHello;
        // In the emulator no recording is made. A locally stored response is parsed right away on
        // the calling thread, skipping STATE_POST and STATE_PARSE. If the file is missing, the
        // parser receives null.
        if (inEmulator()) {
            // In the emulator, parse a locally stored response instead of recording
            responseStream = this.getTempFile();
            doParseResponse();
        } else if (recordDone) {
            switchState(STATE_POST);
        }
    }

    /**
     * This method is defined such that the Controller class can retrieve the state of the this engine
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Adaptor method for abstracting the HttpConnectionManager class out
     *
     * @param listener the ConnectionListener
     * @param url      the url for the connection
     * @return a HttpConnectionManager instance
     */
    protected HttpConnectionManager getHttpConnectionManager(ConnectionListener listener, String url) {
        return new HttpConnectionManager(listener, url);
    }

    /**
     * Adaptor method for abstracting out the serializer class
     *
     * @return a RecognitionSerializer instance
     */
    protected RecognitionSerializer getRecognitionSerializer() {
        return new RecognitionSerializer();
    }

    /**
     * Adaptor method for abstracting out the parser class
     *
     * @return a RecognitionParser instance
     */
    protected RecognitionParser getRecognitionParser() {
        return new RecognitionParser();
    }

    /**
     * Adaptor method for abstracting out the Record class
     *
     * @return a Record instance
     */
    protected Record getRecord(EngineListener engineListener, int length) {
        return new Record(engineListener, length);
    }

    protected void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }

    public void engineStarted(Engine engine) {
        log(engine.getEngineName() + " started!");
    }

    /**
     * Returns whether the current platform is set to emulator or not
     *
     * @return true if emulator
     */
    private boolean inEmulator() {
        boolean inEmulator = false;
        // A "microedition.platform" value ending in "SDK" marks the emulator. If the property is
        // absent, the code assumes a device.
        String platform = System.getProperty("microedition.platform");

        if (platform != null)
            inEmulator = platform.endsWith("SDK");

        return inEmulator;
    }

    /**
     * Use only when running in emulator, for testing on the local machine
     *
     * @return InputStream of the stored response, or null
     */
    private InputStream getTempFile() {
        log("getTempFile()"); //$NON-NLS-1$
        String filePath = "root1/TrackID3/recognitionResponse.xml";
        FileConnection fconn = null;
        InputStream inputStream = null;
        try {
            fconn = (FileConnection) Connector.open("file:///" + filePath); //$NON-NLS-1$
            if (fconn.exists()) {
                inputStream = fconn.openInputStream();
            } else {
                log("No such file: " + filePath);
            }
        } catch (Exception e) {
            log("Error when getting temp file: " + filePath);
        } finally {
            if (fconn != null) {
                try {
                    fconn.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        return inputStream;
    }

}
