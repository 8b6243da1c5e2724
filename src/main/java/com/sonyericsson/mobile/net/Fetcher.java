package com.sonyericsson.mobile.net;

import com.sonyericsson.mobile.logging.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.SecurityInfo;

/**
 * This is a help class which is used to handle connections easier
 */
public abstract class Fetcher implements Runnable {
    /**
     * Set by close() and checked by run() between steps. This class never clears it, so after a
     * close a later fetch stops once its first step has run.
     */
    volatile boolean closed = false;
    
    /** Default value. */
    public static final int OK = 0;

    /**
     * This error code will be set if an IOException occurs.
     */
    public static final int IO_EXCEPTION = 2;

    /**
     * This error code will be set if an exception occurs. This value will only
     * be set if no other more specific error code can be used instead.
     */
    public static final int EXCEPTION = 1;

    /** The error code corresponding to a certificate exception. */
    public final static int CERTIFICATE_EXCEPTION = 3;

    /** The MIDP error corresponding to SecurityException. */
    public final static int SECURITY_EXCEPTION = 4;

    /** The MIDP error corresponding to ConnectionNotFoundException. */
    public final static int CONNECTION_NOT_FOUND_EXCEPTION = 5;

    /** The MIDP error corresponding to IllegalArgumentException. */
    public final static int ILLEGAL_ARGUMENT_EXCEPTION = 6;

    /** The MIDP error corresponding to InterruptedIOException. */
    public final static int INTERRUPTED_IO_EXCEPTION = 7;

    /**
     * If the data download was successful, this variable will be set to true,
     * otherwise it will be set to false.
     */
    protected boolean success = true;

    /**
     * A reference to the object which will be notified of successful or failed
     * connections.
     */
    protected FetcherListener listener = null;

    /** The URL of the connection which the application wishes to setup. */
    protected String url = null;
    
    /**
     * Vector holding the headers that will be added to the connection. The
     * headers are added through the addHeader method.
     */
    protected Vector headers = null;

    /** Input stream of the connection. */
    protected InputStream inputStream = null;

    /** Output stream of the connection. */
    protected OutputStream outputStream = null;

    /**
     * If data should be uploaded through the POST method the data is stored in
     * this one.
     */
    protected byte[] postData = null;

    /**
     * If data was downloaded through the GET method the data is stored in this
     * one.
     */
    protected byte[] responseData = null;

    /**
     * A reference to the running thread
     */
    protected Thread thread = null;

    /** The last error message will be stored in this one. */
    protected String lastErrorMessage = null;

    /**
     * The type of method that will be used by this connection. The default is
     * GET.
     */
    protected String method = null;

    /**
     * After an request has been sent to the server, the response code is stored
     * in this variable.
     */
    protected int responseCode = -1;

    /** Stores the status of this connection. */
    protected int status = OK;
    
    /**
     * A reference to an object that holds information about the security of a
     * secure network connection.
     */
    protected SecurityInfo securityInfo = null;

    /** Used for auto close of the connection. */
    protected boolean autoClose = false;

    /** Instruct the class to simulate a fail at connect. */
    protected boolean debugFailOnConnect = false;
    
    /** Instruct the class to simulate a fail at send. */
    protected boolean debugFailOnSend = false;

    /** Instruct the class to simulate a fail at receive. */
    protected boolean debugFailOnReceive = false;

    /** Carriage return. */
    protected final static char CR = '\r';

    /** Linefeed. */
    protected final static char LF = '\n';

    /**
     * Request phase timestamps, exposed through the getters below. This class only reads them, and
     * they start at 0.
     */
    protected long startRequestTime = 0;
    protected long startSendTime = 0;
    protected long startReceiveTime = 0;
    protected long endRequestTime = 0;

    /**
     * Constructor
     * 
     * @param l
     *            The listener object which will be notified if the connection
     *            succeeds or fails
     * @param url
     *            The location to where data will be downloaded from
     * @param autoFetch
     *            Auto fetch the data
     * @param autoClose
     *            Auto close the connection
     */
    public Fetcher(FetcherListener l, String url, boolean autoFetch, boolean autoClose) {
    	Log.log("Fetcher()");
        this.listener = l;
        this.url = url;
        this.autoClose = autoClose;
        this.headers = new Vector();
        this.method = "GET";
        this.status = OK;
        // With autoFetch the request runs from inside the constructor. This call blocks until
        // run() has finished and the listener has been called.
        if (autoFetch) {
            this.fetch(true);
        }
    }

    /**
     * Constructor
     * 
     * @param url
     *            The location to where data will be downloaded from
     */
    public Fetcher(String url) {
        this.listener = null;
        this.url = url;

        // Set autoclose to true so the connection is closed once the
        // request has been done.
        this.autoClose = true;

        this.headers = new Vector();
        this.method = "GET";
        this.status = OK;

        // Blocks until the request is done. With no listener, the caller learns the result through
        // isSuccess() afterwards.
        fetch(true);
    }

    /**
     * Adds a HTTP header with key value pairs.
     * 
     * @param key
     *            The name of the header
     * @param value
     *            Value of the header
     */
    public final void addHeader(String key, String value) {
        // Headers are stored flat as key, value, key, value, so even indexes are names. An empty
        // or null name or a null value adds nothing, which keeps the pairs aligned.
        if (key != null && !key.equals("") && value != null) {
            this.headers.addElement(key);
            this.headers.addElement(value);
        }
    }

    /**
     * Sets the method type for the connection to be used. Only GET and POST
     * are accepted, other values are ignored.
     * 
     * @param method
     *            The method type for the connection to use
     */
    public void setRequestMethod(String method) {
        // The comparison is case-sensitive, so "post" leaves the method unchanged.
        if (method != null && (method.equals("GET") || method.equals("POST"))) {
            this.method = method;
        }
    }
    
    /**
     * This implementation of the run method calls the openOutputConnection,
     * sendMessage, openInputConnection, readMessage and optionally at any time
     * the close method and calls the appropriate callback methods in the
     * listener. This method should normally not be called directly. </p> Call
     * instead the fetch method with the argument indicating if the Thread will
     * be paused until the connections is done or not.
     */
    public final void run() {

        // Each step runs only if the previous one returned true. The term (!closed || close())
        // passes while no close was requested. After a close it calls close() again, which returns
        // false and stops the chain. A close from another thread therefore takes effect at the
        // next step boundary, not in the middle of a step.
        this.success = this.openOutputConnection() && (!closed || this.close())
                && this.sendMessage(this.postData) && (!closed || this.close())
                && this.openInputConnection() && (!closed || this.close())
                && this.readMessage();
        // A failed closeConnection turns an otherwise successful fetch into a failure before the
        // listener is told.
        if (this.autoClose) {
            success &= this.closeConnection();
        }
        if (this.success) {
            if (this.listener != null) {
                this.listener.fetcherSucceeded(this);
            }
        } else {
            if (this.listener != null) {
                this.listener.fetcherFailed(this);
            }
        }
        // Wakes a caller blocked in fetch(true). This comes after the listener callback, so the
        // blocked caller resumes only once the callback has returned.
        synchronized (this) {
            this.thread = null;
            this.notifyAll();
        }
    }

    /**
     * This method will return the input stream.
     * 
     * @return The input stream or null if the open in stream method did not
     *             succeed
     */
    public final synchronized InputStream getStream() {
        return this.getInputStream();
    }

    public final synchronized InputStream getInputStream() {
        // Runs only the first three steps and skips readMessage, so the caller reads the body
        // itself. Unlike run(), it ignores the closed flag, calls no listener and never
        // auto-closes.
        this.success = this.openOutputConnection() && this.sendMessage(postData)
                && this.openInputConnection();
        return !this.success ? null : this.inputStream;
    }

    /**
     * Calling this method will start this Fetcher thread and the data will be
     * downloaded automatically.
     * 
     * @param block
     *            if TRUE this method will block until the download is finished
     *            else it returns immediately
     */
    public final synchronized void fetch(boolean block) {
        // start the connection in a separate thread so that this method
        // can block
        this.thread = new Thread(this);
        // The monitor is held from here until wait() releases it, so run() cannot reach its
        // synchronized notifyAll before this thread is waiting. The notification cannot be missed.
        this.thread.start();
        if (block) {
            try {
                // An interrupt ends the wait early, so the fetch may still be running when this
                // returns. It is then reported as failed and the interrupt status is kept.
                while (this.thread != null) {
                    this.wait();
                }
            } catch (InterruptedException e) {
                this.success = false;
                Thread.currentThread().interrupt();
            }
        }
    }
  
    /**
     * Closes the connection and marks this Fetcher as closed.
     * 
     * @return always FALSE, so that a running request stops after the close
     */
    public final synchronized boolean close() {
        // After a close, success reflects only whether closing worked.
        this.success = this.closeConnection();
    	closed = true;
    	// Returning false is what makes the (!closed || close()) terms in run() stop the chain.
    	return false;
    }

    /**
     * This method closes the connection with the remote server.
     * 
     * @return true if the connection was closed successfully or false if not
     */
    protected abstract boolean closeConnection();

    /**
     * Returns the response data from the request
     * 
     * @return Response data from the request
     */
    public final byte[] getResponseData() {
        return this.responseData;
    }

    /**
     * This method is used to get a value of a response header field. If a
     * headerfield was send several times with several different values only the
     * first one is returned.
     * 
     * @param key
     *            Value of the header to get data from
     * @return value of that header or null if the no such field exist
     */
    public abstract String getResponseHeader(String key);
    
    /**
     * Gets the content type
     * 
     * @return Content type
     */
    public final String getContentType() {
        return this.getResponseHeader("Content-Type");
    }

    /**
     * Returns the content length
     * 
     * @return Content length
     */
    public final int getContentLength() {
        Log.log(new StringBuffer().append("Fetcher content-length [").append(
    		this.getResponseHeader("Content-Length")).toString());
        // When the header is missing or is not a decimal integer, -1 (unknown) is returned.
        try {
            return Integer.parseInt(this.getResponseHeader("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    
    /**
     * Returns the response code
     * 
     * @return The response code
     */
    public final int getResponseCode() {
        return this.responseCode;
    }

    /**
     * Sets the post data which will be uploaded on to the remote server
     * 
     * @param data
     *            The data to send
     */
    public final void setPostData(byte[] data) {
        this.postData = data;
    }

    /**
     * Checks if the connection was successful
     * 
     * @return TRUE (SUCCESS) or FALSE (FAIL)
     */
    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * Returns the last error message from the connection
     * 
     * @return The last error message from the connection
     */
    public final String getLastErrorMessage() {
        return this.lastErrorMessage;
    }

    /**
     * Sets the listener for this Fetcher. A null listener is ignored.
     * 
     * @param l the listener to notify when the request succeeds or fails
     */
    public final void addFetcherListener(FetcherListener l) {
        if (l != null) {
            // Only one listener is kept, and a new one replaces the old.
            this.listener = l;
        }
    }

    /**
     * Removes the currently used listener for this Fetcher
     */
    public final void removeFetcherListener(FetcherListener l) {
        // Compared by reference, so passing a different listener leaves the current one in place.
        if (this.listener == l) {
            this.listener = null;
        }
    }

    /**
     * Returns the status of the last connection
     * 
     * @return the status of the last connection
     */
    public final int getStatus() {
        return this.status;
    }

    /**
     * Writes whole message out on the output stream
     * 
     * @param data
     *            The data to write
     * @return TRUE (SUCCESS) or FALSE (FAIL)
     */
    protected abstract boolean sendMessage(byte[] data);

    /**
     * Reads the incoming data from the input stream
     * 
     * @return TRUE (SUCCESS) or FALSE (FAIL)
     */
    protected abstract boolean readMessage();

    /**
     * Opens the connection to the remote server to be able to send data on it
     * 
     * @return TRUE (SUCCESS) or FALSE (FAIL)
     */
    protected abstract boolean openOutputConnection();
    
    /**
     * Opens the connection to the remote server to be able to retrieve data
     * from it
     * 
     * @return TRUE (SUCCESS) or FALSE (FAIL)
     */
    protected abstract boolean openInputConnection();

    /**
     * Returns the security information for this connection.
     * 
     * @return A SecurityInfo object if a secure connection was established.
     *             Otherwise null will be returned. This object contains
     *             information about the server authentication for a secure
     *             connection.
     */
    public SecurityInfo getSecurityInfo() {
    	return this.securityInfo;
    }

    /**
     * Instruct the class to simulate fail at next connect.
     * @param debug If the class should simulate fail at connect or not
     */
    public final void setDebugFailOnConnect(boolean debug) {
        Log.log(new StringBuffer().append("HttpFetcher.setDebugFailOnConnect(").append(
    		debug).append(')').toString());
        debugFailOnConnect = debug;
    }

    /**
     * Instruct the class to simulate fail at next send.
     * @param debug If the class should simulate fail at send or not
     */
    public final void setDebugFailOnSend(boolean debug) {
        Log.log(new StringBuffer().append("HttpFetcher.setDebugFailOnSend(").append(
    		debug).append(')').toString());
        debugFailOnSend = debug;
    }

    /**
     * Instruct the class to simulate fail at receive.
     * @param debug If the class should simulate fail at receive or not
     */
    public final void setDebugFailOnReceive(boolean debug) {
        Log.log(new StringBuffer().append("HttpFetcher.setDebugFailOnReceive(").append(
    		debug).append(')').toString());
        debugFailOnReceive = debug;
    }

    public final long getEndRequestTime() {
        return endRequestTime;
    }

    public final long getStartReceiveTime() {
        return startReceiveTime;
    }

    public final long getStartRequestTime() {
        return startRequestTime;
    }

    public final long getStartSendTime() {
        return startSendTime;
    }
    
}
