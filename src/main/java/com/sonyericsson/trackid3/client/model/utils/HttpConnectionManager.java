package com.sonyericsson.trackid3.client.model.utils;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.location.AbstractLocationManager;
import com.sonyericsson.mobile.properties.PropertiesParser;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.authentication.AuthenticationHandler;
import com.sonyericsson.trackid3.client.model.domain.config.ConfigItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Manages a HttpConnection for a post or get request. Before using implement
 * ConnectionListener and instantiate a new HttpConnectionManager by calling
 * constructor.
 */
public class HttpConnectionManager {

    /** Error prefix for consumers. **/
    public static final String ERROR_OPENING_CONNECTOR = "errorOpeningConnector"; //$NON-NLS-1$
    /** Error prefix for consumers. **/
    public static final String ERROR_RESPONSE_CODE = "errorResponseCode"; //$NON-NLS-1$
    /** Error prefix for consumers. **/
    public static final String ERROR_EXECUTING = "errorExecutingGetPost"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_FORBIDEN_REQUEST = "403"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String NETWORK_ERROR = "1001"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String TIMEOUT_ERROR = "4008"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_AUTHENTICATION_REQUIRED = "40100"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_INVALID_ID = "40101"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_INVALID_TIMESTAMP = "40102"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_INVALID_NONCE = "40103"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final String HTTP_INVALID_SIGNATURE = "40110"; //$NON-NLS-1$
    /** Error code for consumers. **/
    public static final int HTTP_UNAUTHORIZED = 401;
    /** Error code for consumers. **/
    public static final int HTTP_FORBIDDEN = 403;

    /**
     * Maximum number of retries to send a request.
     */
    public static int MAX_NUMBER_OF_RETRIES = 3;

    /** Maintains instance name **/
    private static long instanceCount = 0;

    /** LOG_TAG. **/
    private static final String LOG_TAG = "HttpConnectionManager"; //$NON-NLS-1$
    /** Content-type for requests. **/
    public static final String CONTENT_TYPE = "application/xml"; //$NON-NLS-1$
    /** Content type for requests */
    public static final String CONTENT_TYPE_PUT = "application/x-www-form-urlencoded"; //$NON-NLS-1$
    /** Connection. **/
    protected HttpConnection hcon = null;
    /** Response stream. **/
    protected DataInputStream responseStream = null;
    /** OutputStream for POST. **/
    private OutputStream os = null;
    /** url for connection. **/
    protected String url = null;
    /** Error code for transmission. **/
    private volatile String errorCode = null;
    /** State of HTTP transmission. **/
    protected boolean success = false;
    /** Callback to HttpConnectionManager consumer. **/
    protected ConnectionListener listener = null;
    /** Thread in which HTTP transmission is carried out. **/
    private Thread t = null;
    /** Timeout for transmission. **/
    private int timeout = 0;
    /** Timer used for timeout. **/
    private Timer timer = null;
    /** True if result is broadcasted. **/
    protected boolean broadcasted = false;
    /** Properties file, used internally. **/
    private PropertiesParser properties = null;
    /** Keeps track of state on close. **/
    private boolean cancelled = false;
    /** X-HTTP-Method-Override of the running request, null for a plain POST; a retry sends it again. **/
    private String methodOverride = null;

    /** Configuration item. **/
    private ConfigItem configItem = null;
    
    /**
     * Overrides Get method
     */
    private boolean overrideGetMethod = false;
    /** Add common headers to requests. **/
    private boolean includeCommonHeaders = true;

    /** Add Authentication headers to requests. **/
    private boolean includeAuthenticationHeaders = true;

    /** Holder of user header properties.
     * DO NOT INITIALIZE HERE
     * **/
    private Map userHeaders;

    /**
     * Counts retries after a response code of -1. It is shared by GET and POST on this instance
     * and is never reset, so MAX_NUMBER_OF_RETRIES caps all retries over the instance's lifetime.
     */
    private int retryCount = 0;

    /**
     * Assigned once in the constructor from the static counter.
     */
    private final long instanceNumber;

    /**
     * Constructor for class.
     * 
     * @param l instance of ConnectionListener.
     * @param u url for connection.
     */
    public HttpConnectionManager(ConnectionListener l, String u) {
        // Rejects a null or empty URL before any field is set, so no instance number is used up.
        if (u == null || u.equals("")) { //$NON-NLS-1$
            throw new IllegalArgumentException("The url to connect to is emtpy!"); //$NON-NLS-1$
        }
        // Pre-increment, so the first instance is numbered 1. The number only feeds the worker
        // thread name.
        instanceNumber = ++instanceCount;
        url = u;
        listener = l;
        initProperties();
    }

    /**
     * Constructor for class.
     * 
     * @param u url for connection.
     */
    public HttpConnectionManager(String u) {
        if (u == null || u.equals("")) { //$NON-NLS-1$
            throw new IllegalArgumentException("The url to connect to is emtpy!"); //$NON-NLS-1$
        }
        instanceNumber = ++instanceCount;
        url = u;
        initProperties();
    }

    /**
     * Initializes properties file.
     */
    private void initProperties() {
        this.properties = new PropertiesParser();
        // Error codes for opening and executing failures are looked up by key in this file.
        this.properties.initProperties(this.getClass().getResourceAsStream("/errors.properties")); //$NON-NLS-1$
        // Read once here. doGet and openGetConnection both use its method to choose between real
        // GET and POST with an override.
        configItem = getConfigurationItem();
    }

    /**
     * Get instance name for thread
     * @return instance name
     */
    private String getInstanceName() {
        // Uses the last dot-separated part of the runtime class name, so subclasses get their own
        // name. For example, instance 3 of this class gives "HttpConnectionManager-3".
        String []classNameParts = StringUtils.split(this.getClass().getName(), ".");
        String simpleClassName = classNameParts[classNameParts.length-1];
        return simpleClassName+"-"+instanceNumber;
    }

    /**
     * For servers that do not support all HTTP Methods
     * @param overrideHttpGet
     */
    public void setOverrideGetMethod(boolean overrideHttpGet) {
        this.overrideGetMethod = overrideHttpGet;
    }

    /**
     * Set to true if request should include common headers. Default is true.
     * @param includeCommonHeaders
     */
    public void setIncludeCommonHeaders(boolean includeCommonHeaders) {
        this.includeCommonHeaders = includeCommonHeaders;
    }

    /**
     * Set to true if requests should include authentication headers. Default is
     * true.
     * @param includeAuthenticationHeaders
     */
    public void setIncludeAuthenticationHeaders(boolean includeAuthenticationHeaders) {
        this.includeAuthenticationHeaders = includeAuthenticationHeaders;
    }

    /**
     * Post request using POST method.
     * 
     * @param s
     *            to post.
     */
    public void post(String s) {
        post(s, false);
    }

    /**
     * Post request using POST method and X-HTTP-Method-Override with PUT.
     * 
     */
    public void postWithPut() {
        postWithPut(false);
    }

    public void postWithDelete() {
        postWithDelete(false);
    }

    /**
     * Post request using POST method using X-HTTP-Method-Override with PUT.
     * 
     * @param block true = block.
     */
    public void postWithPut(boolean block) {
        log("postWithPut(" + block + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        // The field t is replaced on every call, so cancel() and timeout() only reach the most
        // recently started worker.
        t = new Thread(getInstanceName()){
            public void run() {
                doPostWithPut();
            }
        };
        // The timer starts before the worker, so the timeout covers opening, sending and reading
        // the status.
        startTimer();
        t.start();
        if (block) {
            try {
                // If interrupted, the stack trace is printed and the call returns without waiting
                // for a result.
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void postWithDelete(boolean block) {
        log("postWithDelete(" + block + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        t = new Thread(getInstanceName()){
            public void run() {
                doPostWithDelete();
            }
        };
        startTimer();
        t.start();
        if (block) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post request using POST method.
     * 
     * @param s String body to POST body.
     * @param block true = block.
     */
    public void post(final String s, boolean block) {
        log("post(" + block + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        t = new Thread(getInstanceName()){
            public void run() {
                doPost(s);
            }
        };
        startTimer();
        t.start();
        if (block) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get request using GET method.
     * 
     * @param block true = block.
     */
    public void get(boolean block) {
        log("get(" + block + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        t = new Thread(getInstanceName()){
            public void run() {
                doGet();
            }
        };
        startTimer();
        t.start();
        if (block) {
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get request using GET method.
     */
    public void get() {
        get(false);
    }

    /**
     * Start timer.
     */
    protected synchronized void startTimer() {
        // A timeout of zero or less (the default is 0) means no timer and no time limit.
        if (timeout > 0) {
            timer = createTimer();
            // Fires once after timeout ms on the Timer's own thread, so timeout() runs alongside
            // the worker thread.
            timer.schedule(new CancelTimerTask(this), timeout);
        }
    }

    /**
     * Creates a new Timer instance.
     * 
     * @return The newly created Timer instance.
     */
    protected Timer createTimer() {
        // A separate factory so subclasses can supply their own Timer.
        return new Timer();
    }

    /**
     * Cancels the timeout timer.
     */
    protected synchronized void cancelTimer() {
        if (timer != null) {
            // Cancelling discards the pending task. Nulling lets startTimer create a fresh timer
            // for the next request.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Executes the post request.
     * 
     * @param s String body to POST.
     */
    protected void doPost(String s) {
        // Cleared so the next close() reports to the listener. On a retry the nested attempt
        // reports once, and the outer close() then sees broadcasted already set.
        broadcasted = false;
        methodOverride = null;
        if (openPostConnection()) {
            executePost(s);
        } else {
            success = false;
            // close() reports the failure to the listener after errorCode is set here.
            errorCode = properties.getProperty(ERROR_OPENING_CONNECTOR).getValue();
            close();
        }
    }

    /**
     * Executes the post request using X-HTTP-Method-Override with PUT.
     */
    protected void doPostWithPut() {
        broadcasted = false;
        methodOverride = "PUT"; //$NON-NLS-1$
        if (openPostWithPutConnection()) {
            executePost();
        } else {
            success = false;
            errorCode = properties.getProperty(ERROR_OPENING_CONNECTOR).getValue();
            close();
        }
    }

    protected void doPostWithDelete() {
        broadcasted = false;
        methodOverride = "DELETE"; //$NON-NLS-1$
        if (openPostWithDeleteConnection()) {
            executePost();
        } else {
            success = false;
            errorCode = properties.getProperty(ERROR_OPENING_CONNECTOR).getValue();
            close();
        }
    }

    /**
     * Executes the get request.
     */
    protected void doGet() {
        broadcasted = false;
        methodOverride = "GET"; //$NON-NLS-1$
        if (openGetConnection()) {
            // Must match the test in openGetConnection. Otherwise an empty POST is sent, carrying
            // X-HTTP-Method-Override: GET.
            if (overrideGetMethod || configItem.getMethod().equals("GET")) {
                executeGet();
            } else {
                executePost();
            }
        } else {
            success = false;
            errorCode = properties.getProperty(ERROR_OPENING_CONNECTOR).getValue();
            close();
        }
    }

    /**
     * Creates an Http connection.
     * 
     * @return true if opening of connection went ok.
     */
    protected boolean openPostConnection() {
        boolean opened = false;
        log("openPostConnection(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            hcon = openConnector();
            // The method and headers must be set before openOutputStream or getResponseCode sends
            // the request.
            hcon.setRequestMethod(HttpConnection.POST);
            setPostHeaders();
            // Only reached if the connection opened and every header was set. Any caught failure
            // returns false and the caller reports ERROR_OPENING_CONNECTOR.
            opened = true;
        } catch (IOException e) {
            log("Error while opening POST connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (SecurityException e) {
            log("Error while opening POST connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            log("Error while opening POST connection: " + e.getMessage()); //$NON-NLS-1$
        }

        return opened;
    }

    /**
     * Opens a HttpConnection. Sets up request headers.
     * 
     * @return true if connection was opened successfully.
     */
    protected boolean openPostWithPutConnection() {
        boolean opened = false;
        log("openPostConnection(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            hcon = openConnector();
            hcon.setRequestMethod(HttpConnection.POST);
            setPutHeaders();
            opened = true;
        } catch (IOException e) {
            log("Error while opening POST connection with PUT headers: " + e.getMessage()); //$NON-NLS-1$
        } catch (SecurityException e) {
            log("Error while opening POST connection with PUT headers: " + e.getMessage()); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            log("Error while opening POST connection with PUT headers: " + e.getMessage()); //$NON-NLS-1$
        }

        return opened;
    }

    protected boolean openPostWithDeleteConnection() {
        boolean opened = false;
        log("openPostConnection(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            hcon = openConnector();
            hcon.setRequestMethod(HttpConnection.POST);
            setDeleteHeaders();
            opened = true;
        } catch (IOException e) {
            log("Error while opening POST connection with DELETE headers: " + e.getMessage()); //$NON-NLS-1$
        } catch (SecurityException e) {
            log("Error while opening POST connection with DELETE headers: " + e.getMessage()); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            log("Error while opening POST connection with DELETE headers: " + e.getMessage()); //$NON-NLS-1$
        }

        return opened;
    }

    /**
     * Creates an Http connection. Also sets up error information we are
     * interested i.e. 401 response (Authentication).
     * 
     * @return true if opening of connection went ok.
     */
    protected boolean openGetConnection() {
        boolean opened = false;
        log("openGetConnection(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            hcon = openConnector();
            // Common, authentication and user headers are set first; the override header below is
            // added after them.
            setRequestHeaders();
            // Same test as in doGet, so the method set here agrees with the execute path chosen
            // there.
            if (overrideGetMethod || configItem.getMethod().equals("GET")) {
                log("setting connection to GET");
                hcon.setRequestMethod(HttpConnection.GET);
            } else {
                log("setting connection to POST");
                hcon.setRequestMethod(HttpConnection.POST);
                // Sends GET semantics over POST for servers that do not accept every HTTP method.
                this.setRequestHeader("X-HTTP-Method-Override", "GET");
            }
            
            opened = true;
        } catch (IOException e) {
            log("Error while opening GET connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (SecurityException e) {
            log("Error while opening GET connection: " + e.getMessage()); //$NON-NLS-1$
        } catch (IllegalArgumentException e) {
            log("Error while opening GET connection: " + e.getMessage()); //$NON-NLS-1$
        }
        return opened;
    }
    
    private void setUserHeaders() {
        // Does nothing if setUserHeader was never called.
        if (userHeaders != null && hcon != null) {
            Set keySet = userHeaders.keySet();
            Iterator iter = keySet.iterator();
            // The try wraps the whole loop, so the first failing header skips the rest. The
            // failure is only logged and opening still counts as successful.
            try {
	            // HashMap iteration order, so user headers go out in no fixed order.
	            while(iter.hasNext()) {
	                final String key = (String) iter.next();
	                final String value = (String) userHeaders.get(key);
	                setRequestHeader(key, value);
	            }
            } catch(IOException ioe) {
            	log("Failed to set header");
            }
        }
    }

    /**
     * Opens a connection using Connector
     * 
     * @return connection.
     * @throws IOException
     */
    protected HttpConnection openConnector() throws IOException {
        log("openConnector()"); //$NON-NLS-1$
        // READ_WRITE is needed because the POST paths write a request body.
        return (HttpConnection)Connector.open(url, Connector.READ_WRITE);
    }

    /**
     * Executes a POST request
     */
    protected void executePost() {
        executePost("");
    }

    /**
     * Executes a POST request
     * 
     * @param requestString The message to post.
     */
    protected void executePost(String requestString) {
        log("executePost()"); //$NON-NLS-1$
        try {
            // Encoded with the platform default charset. Content-Length is the byte count, not the
            // character count.
            byte[] arr = requestString.getBytes();
            // Must be set before openOutputStream. For a 2500-byte body the value is "2500".
            setRequestHeader("Content-Length", arr.length + ""); //$NON-NLS-1$ //$NON-NLS-2$
            // Open output stream and write to stream in chunks of 1k
            os = hcon.openOutputStream();
            // For example, 2500 bytes are written as 1024, 1024 and 452. An empty body skips the
            // loop, but the stream is still opened and closed, so the request is sent.
            int offset = 0;
            while (offset < arr.length) {
                long bytesLeft = arr.length - offset;
                int write = 0;
                if (bytesLeft > 1024) {
                    write = 1024;
                } else {
                    write = (int)bytesLeft;
                }
                os.write(arr, offset, write);
                offset += write;
            }
            os.flush();
            os.close();
            os = null;

            // For the connection framework, -1 means no valid HTTP status could be read.
            int respCode = hcon.getResponseCode();
            if (respCode == HttpConnection.HTTP_OK) {
                // The stream stays readable after close() in the finally block, because open
                // streams keep the connection held. The consumer must close it.
                responseStream = hcon.openDataInputStream();
                success = true;
            } else if (respCode == HTTP_UNAUTHORIZED) {
                log("Unauthorized request!");
                success = false;
                // The error code comes from the authentication handler, based on this 401
                // connection.
                errorCode = getAuthenticationHandler().getErrorCode(hcon);
            } else if (respCode == HTTP_FORBIDDEN) {
                log("Forbidden request!"); //$NON-NLS-1$
                success = false;
                errorCode = HTTP_FORBIDEN_REQUEST;
            } else if(respCode == -1) {
                log("No response code available for request.");
                // Closed before retrying because the retry opens a new connection into hcon.
                hcon.close();
                if(retryCount < MAX_NUMBER_OF_RETRIES) {
                    log("Retrying request...");
                    retryCount++;
                    // Recursive retry with the same body. The nested close() notifies the
                    // listener, and the outer finally close() then does not notify again.
                    if ("PUT".equals(methodOverride)) { //$NON-NLS-1$
                        doPostWithPut();
                    } else if ("DELETE".equals(methodOverride)) { //$NON-NLS-1$
                        doPostWithDelete();
                    } else if ("GET".equals(methodOverride)) { //$NON-NLS-1$
                        doGet();
                    } else {
                        doPost(requestString);
                    }
                } else {
                    log("Giving up request attempt!");
                    success = false;
                    // With MAX_NUMBER_OF_RETRIES at 3, this is reached on the fourth -1, after
                    // four attempts in total.
                    errorCode = properties.getProperty(ERROR_EXECUTING).getValue();
                }
            } else {
                success = false;
                errorCode = properties.getProperty(ERROR_RESPONSE_CODE).getValue();
            }
        } catch (Exception e) {
            log("Exception at executePost: " + e.getClass().getName() + ", with message: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            // success keeps whatever value it already had; only errorCode is replaced, unless a
            // timeout was already recorded.
            if (!hasTimedout()) {
                errorCode = properties.getProperty(ERROR_EXECUTING).getValue();
            }
        } finally {
            // Always runs, so the listener is told once per request whatever the outcome.
            close();
        }
    }

    /**
     * Executes a GET request.
     */
    protected void executeGet() {
        log("executeGet()"); //$NON-NLS-1$
        try {
            // For GET, asking for the status is what sends the request.
            int respCode = hcon.getResponseCode();
            log("respCode: " + respCode); //$NON-NLS-1$
            if (respCode == HttpConnection.HTTP_OK) {
                responseStream = hcon.openDataInputStream();
                success = true;
            } else if (respCode == HTTP_UNAUTHORIZED) {
                log("Unauthorized request!");
                success = false;
                // Asked of the 401 connection before it is closed, so the listener notified by
                // this close() sees it. The finally close() does not notify again.
                errorCode = getAuthenticationHandler().getErrorCode(hcon);
                close();// stale authentication, needs to close
                openGetConnection();// stale authentication, needs to open
            } else if (respCode == HTTP_FORBIDDEN) {
                log("Forbidden request!"); //$NON-NLS-1$
                success = false;
                errorCode = HTTP_FORBIDEN_REQUEST;
            } else if(respCode == -1) {
                // Same shared retry counter as executePost. doGet reopens hcon for the retry.
                hcon.close();
                if(retryCount < MAX_NUMBER_OF_RETRIES) {
                    retryCount++;
                    doGet();
                } else {
                    log("Giving up request attempt!");
                    success = false;
                    errorCode = properties.getProperty(ERROR_EXECUTING).getValue();
                }
            } else {
                success = false;
                errorCode = properties.getProperty(ERROR_RESPONSE_CODE).getValue();
            }
        } catch (Exception e) {
            log("Exception at executeGet: " + e.getClass().getName() + ", with message: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
            if (!hasTimedout()) {
                errorCode = properties.getProperty(ERROR_EXECUTING).getValue();
            }
        } finally {
            close();
        }
    }

    protected AuthenticationHandler getAuthenticationHandler() {
        return AuthenticationHandler.getInstance();
    }

    /**
     * Close operation.
     */
    protected void close() {
        log("close()"); //$NON-NLS-1$
        // The timer is cancelled first, so a pending timeout cannot fire after this close.
        cancelTimer();
        try {
            // os is only non-null here if executePost failed before its own close of the stream.
            if (os != null) {
                log("closing OutputStream..."); //$NON-NLS-1$
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (hcon != null) {
                log("closing HttpConnection..."); //$NON-NLS-1$
                hcon.close();
            }
        } catch (IOException e1) {
        }
        
        if (listener != null) {
            // The listener is notified at most once per attempt, and never after cancel().
            if(!broadcasted && !cancelled) {
                listener.httpConectionManagerDone(success);
                broadcasted = true;
            }
        }
    }

    /**
     * Call this to cancel the transfer. Clean up, close connection and running
     * threads..
     */
    public final void cancel() {
        log("cancel()"); //$NON-NLS-1$
        // Set before close() so the cancelled request is not reported to the listener.
        cancelled = true;
        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }
        cancelTimer();
        close();
    }

    /**
     * Called when the timeout of an HTTP transmission expires.
     */
    protected final void timeout() {
        log("timeout()"); //$NON-NLS-1$
        if (t != null) {
            if (t.isAlive()) {
                t.interrupt();
            }
        }
        // TIMEOUT_ERROR is stored before close() notifies the listener, so hasTimedout()
        // called from that callback returns true.
        errorCode = TIMEOUT_ERROR;
        close();
    }

    /**
     * Get timeout value.
     * 
     * @return timeout value.
     */
    public int getTimeOutValue() {
        return timeout;
    }

    /**
     * Get the success state of HTTP transmission.
     * 
     * @return true if success.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Get the response stream.
     * 
     * @return the response stream.
     */
    public DataInputStream getResponseStream() {
        return responseStream;
    }

    /**
     * Get error code as String
     * 
     * @return error code or null if no error.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Logs a message.
     * 
     * @param s
     */
    protected void log(String s) {
        ModelImpl.log(LOG_TAG, s);
    }

    /**
     * Used by subclasses to change timeout.
     * 
     * @param to
     */
    public void setTimeout(int to) {
        timeout = to;
    }

    /**
     * Determine if request has timeout
     * 
     * @return true if timeout.
     */
    public boolean hasTimedout() {
        // A null errorCode means no error was recorded, so the result is false.
        return errorCode != null ? errorCode.equals(TIMEOUT_ERROR) : false;
    }

    /**
     * Get accept language for request method.
     * 
     * @return accept language.
     */
    protected String getAcceptLang() {
        AbstractLocationManager locMan = AbstractLocationManager.getLocationManager();
        // Falls back to "en" when no location manager is available.
        return locMan == null ? "en" : AbstractLocationManager.getLocationManager().getLanguageCode(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected ConfigItem getConfigurationItem() {
        // Called from the constructor, so the item is taken as configured at construction time.
        return ConfigurationHandler.getInstance().getConfigurationItem();
    }

    /**
     * Used to get current URL.
     * 
     * @return current URL as a string.
     */
    public final String getUrl() {
        return url;
    }

    /**
     * Set appropriate request headers.
     * 
     * @throws IOException
     */
    protected void setRequestHeaders() throws IOException {
        // User headers are set last, after the common and authentication headers.
        if (includeCommonHeaders) {
            setCommonHeaders();
        }
        if (includeAuthenticationHeaders) {
            setAuthHeaders();
        }
        setUserHeaders();
    }

    /**
     * Set common headers. If you override Cache-Control we might cache data.
     * 
     * @throws IOException
     */
    protected void setCommonHeaders() throws IOException {
        setRequestHeader("User-Agent", getUserAgent()); //$NON-NLS-1$
        setRequestHeader("Accept-Language", getAcceptLang()); //$NON-NLS-1$
        setRequestHeader("Cache-Control", "no-cache, no-transform"); //$NON-NLS-1$ //$NON-NLS-2$
        setRequestHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
        setRequestHeader("Expires", "0"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Log for all headers to be able to verify what has been sent.
     * 
     * @param headerName
     * @param headerValue
     * @throws IOException
     */
    private void setRequestHeader(String headerName, String headerValue) throws IOException {
        log(headerName + ": " + headerValue); //$NON-NLS-1$
        hcon.setRequestProperty(headerName, headerValue);
    }

    /**
     * Get UserAgent from the device info manager.
     * 
     * @return UserAgent String.
     */
    protected String getUserAgent() {
        return AbstractDeviceInfoManager.getInfoManager().getUserAgent();
    }

    /**
     * Set Authentication headers to request.
     * 
     * @throws IOException
     */
    protected void setAuthHeaders() throws IOException {
        // The realm is set to this URL before the authentication headers are built for it.
        getAuthenticationHandler().setRealm(url);
        // Needs hcon already opened; the client id comes from the item read at construction.
        getAuthenticationHandler().setAuthenticationHeaders(hcon, configItem.getClientId());
    }

    /**
     * PUT has specific header requirements using X-HTTP-Method-Override
     * 
     * @throws IOException
     */
    protected void setPutHeaders() throws IOException {
        setRequestHeaders();
        // The wire method stays POST. The PUT intent travels only in the override header with a
        // form-encoded content type.
        setRequestHeader("Content-Type", CONTENT_TYPE_PUT); //$NON-NLS-1$
        setRequestHeader("X-HTTP-Method-Override", "PUT"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * DELETE has specific header requirements using X-HTTP-Method-Override
     * @throws IOException
     */
    protected void setDeleteHeaders() throws IOException {
        setRequestHeaders();
        setRequestHeader("Content-Type", CONTENT_TYPE_PUT); //$NON-NLS-1$
        setRequestHeader("X-HTTP-Method-Override", "DELETE"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Set POST headers for request.
     * 
     * @throws IOException
     */
    protected void setPostHeaders() throws IOException {
        setRequestHeaders();
        setRequestHeader("Content-Type", CONTENT_TYPE); //$NON-NLS-1$
    }

    
    public void setUserHeader(String key, String value) {
        // Created lazily. Headers are applied when the connection opens, so set them before
        // starting a request. A repeated key replaces the earlier value.
        if (userHeaders == null) {
            userHeaders = new HashMap();
        }
        userHeaders.put(key, value);
    }

    /**
     * Returns the content length of the current connection.
     * 
     * @return content length, or 0 if there is no connection.
     */
    public long getContentLength() {
	    // For a connection whose length is unknown, getLength returns -1. The result is 0 only
	    // before any connection was opened.
	    return hcon != null
	        ? hcon.getLength()
            : 0;
	}

    /**
     * Timer task for this HTTP connection.
     */
    private class CancelTimerTask extends TimerTask {

        /** HttpConnectionManager instance. **/
        private HttpConnectionManager hcm = null;

        /**
         * Constructor for class.
         * 
         * @param hcm HttpConnectionManager for this transfer.
         */
        public CancelTimerTask(HttpConnectionManager hcm) {
            this.hcm = hcm;
        }

        /**
         * Run method.
         */
        public void run() {
            hcm.timeout();
        }
    }
}
