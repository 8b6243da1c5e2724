package com.sonyericsson.mobile.utils;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.logging.Log;
import com.sonyericsson.mobile.net.HttpClient;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;

/**
 * FileEngine is a state driven engine that reads a file, either from local storage or over HTTP.
 */
public abstract class FileEngine extends Engine {
    /** State that determines the range to process. */
    protected final static int STATE_RANGE = 10;

    /** State that opens a connection to the file. */
    protected final static int STATE_CONNECT = 20;

    /** State that opens an input stream for the file. */
    protected final static int STATE_OPEN = 30;

    /** State that processes the file. */
    protected final static int STATE_PROCESS = 40;

    /** State that cleans up resources associated with the file. */
    protected final static int STATE_CLOSE = 50;

    /** Terminal state. */
    protected final static int STATE_EXIT = 99;

    /** The current state. Used for debugging. */
    public int aCurrentStateTEMP = 0;

    /** Input stream. */
    private InputStream aInputStream = null;

    /** File towards Open File Connection. */
    private String aFilename;

    /** HTTP Client for HTTP connection. */
    private HttpClient aClient;

    /** Open Stream Connection, for both HTTP and File. */
    private StreamConnection aStreamConnection;

    /** Offset forwarded to the engine. */
    private long aOffset;

    /** Total size of this processing. */
    private long aSize;

    /** Number of bytes to process. Calculated with the offset. */
    private long aNumberOfBytesToProcess;

    /** Number of processed bytes. */
    private long aNumberOfProcessedBytes;

    /** Error message if the system has to stop. */
    private String aErrorMessage;

    /** Response from the server. */
    private int aServerResponseCode;

    /**
     * @param pEngineName Name of the engine
     */
    public FileEngine(final String pEngineName) {
        super(pEngineName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleState(final int pState) {
        // States run 0, RANGE, CONNECT, OPEN, PROCESS, CLOSE, EXIT. A failed connect jumps to
        // CLOSE, and unknown states are ignored.
        Log.log(getEngineName() + ".handleState(" + pState + ")", Log.DEBUG);
        // Mirrors the state for inspection only. Nothing in this class reads it back.
        aCurrentStateTEMP = pState;

        switch (pState) {
            case STATE_DEFAULT:
                doDefault();
                break;

            case STATE_RANGE:
                doRange();
                break;

            case STATE_CONNECT:
                doConnect();
                break;

            case STATE_OPEN:
                doOpen();
                break;

            case STATE_PROCESS:
                doProcess();
                break;

            case STATE_CLOSE:
                doClose();
                break;

            case STATE_EXIT:
                // CLOSE is the only state that releases the stream and connection, so EXIT should
                // be reached through it.
                stop();
                break;

            default:
        }
    }

    /**
     * Closes the opened stream and connection.
     * 
     * @see #STATE_CLOSE
     */
    protected void doClose() {
        // Each resource is closed in its own try, so a failing close does not skip the rest. The
        // stream is closed before the client and the connection.
        int nextState = STATE_EXIT;

        try {
            if (aInputStream != null) {
                aInputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        aInputStream = null;

        try {
            if (aClient != null) {
                aClient.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (aStreamConnection != null) {
                aStreamConnection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Fields are cleared even when a close failed, so a later run starts empty and doClose can
        // run again without closing twice.
        aStreamConnection = null;
        aClient = null;

        switchState(nextState);
    }

    /**
     * Opens a connection to the file or the HTTP resource.
     * 
     * @see #STATE_CONNECT
     */
    protected void doConnect() {
        // Defaults to CLOSE so an IOException still ends in cleanup. The finally block guarantees
        // a transition on every path.
        int vNextState = STATE_CLOSE;

        aStreamConnection = null;

        Log.log(new StringBuffer()
            .append("doConnect(").append(aFilename).append(')')
            .toString());

        try {
            // With neither client nor filename set, the engine skips straight to PROCESS with no
            // connection. It uses whatever stream setInputStream supplied, possibly null.
            if (aClient == null && aFilename == null) {
                vNextState = STATE_PROCESS;

            } else if (aClient == null) {
                // setHttpClient also fills aFilename, so a null client alone marks a local file.
                vNextState = openFileURL(aFilename);

            } else {
                vNextState = openHttpURL();
            }

        } catch (IOException e) {
            e.printStackTrace();
            setErrorMessage("Failed to connect: " + e.getMessage());

        } finally {
            switchState(vNextState);
        }
    }

    /**
     * Helper method to configure a file local URL.
     * 
     * @param pUrl filename
     * @return state to switch to, either STATE_OPEN or STATE_CLOSE.
     * @throws IOException if a connection failure occurs
     */
    private int openFileURL(final String pUrl) throws IOException {
        int vNextState = STATE_CLOSE;
        // Starts as 500 so an unreadable file or an exception leaves an error code. Only a
        // readable file sets 200.
        aServerResponseCode = HttpConnection.HTTP_INTERNAL_ERROR;

        // The filename is relative to the applications root, so "log.txt" opens
        // getApplicationsRoot() + "log.txt".
        aStreamConnection = (StreamConnection) Connector.open(
                new StringBuffer()
                        .append(GenericDeviceUtils.getApplicationsRoot())
                        .append(pUrl).toString());
        FileConnection fc = (FileConnection) aStreamConnection;
        Log.log(new StringBuffer()
                .append("   FILE ").append(fc.getName()).append(' ').append(fc.canRead())
                .toString());

        // An unreadable file returns CLOSE with the connection still held in aStreamConnection,
        // which doClose then releases.
        if (fc.canRead()) {
            // This is the whole file length, not the part after aOffset.
            aSize = fc.fileSize();
            aInputStream = aStreamConnection.openInputStream();
            // Moves the stream past the aOffset bytes handled by an earlier attempt.
            long vSkipped = 0L;
            while (vSkipped < aOffset) {
                long vStep = aInputStream.skip(aOffset - vSkipped);
                if (vStep <= 0) {
                    if (aInputStream.read() < 0) {
                        break;
                    }
                    vStep = 1;
                }
                vSkipped += vStep;
            }

            Log.log(new StringBuffer()
                    .append("   Content-Length: ").append(aSize)
                    .toString());

            aServerResponseCode = HttpConnection.HTTP_OK;
            vNextState = STATE_OPEN;
        }

        return vNextState;
    }

    /**
     * Helper method to configure a HTTP URL.
     * 
     * @return state to switch to, either STATE_OPEN or STATE_CLOSE.
     * @throws IOException if a connection failure occurs
     */
    private int openHttpURL() throws IOException {
        int vNextState = STATE_CLOSE;
        // Preset to 500 so an exception thrown by connect leaves an error code.
        aServerResponseCode = HttpConnection.HTTP_INTERNAL_ERROR;

        // A positive offset asks only for the rest of the resource, so offset 1000 sends "Range:
        // bytes=1000-". This is why 206 is accepted as valid.
        if (0 < aOffset) {
            aClient.setRequestProperty("Range", new StringBuffer()
                .append("bytes=").append(aOffset).append("-")
                .toString());
        }

        aServerResponseCode = aClient.connect();
        aStreamConnection = aClient.getHttpConnection();
        if (aStreamConnection != null) {
            HttpConnection hc = (HttpConnection) aStreamConnection;
            String vResponseMessage = hc.getResponseMessage();
            // getLength returns -1 when the server gives no length. After a Range request it is
            // the length of the remaining part, not of the whole resource.
            aSize = hc.getLength();

            Log.log(new StringBuffer()
                    .append("   HTTP ").append(aServerResponseCode).append(' ')
                    .append(vResponseMessage)
                    .toString());

            // The stream is opened before the code is checked. On a rejected code it stays set and
            // doClose closes it.
            aInputStream = aStreamConnection.openInputStream();
            Log.log(new StringBuffer()
                    .append("   Content-Length: ").append(aSize)
                    .toString());

            if (isValidResponseCode(aServerResponseCode)) {
                vNextState = STATE_OPEN;

            } else {
                setErrorMessage(new StringBuffer()
                    .append("Server returned ").append(aServerResponseCode).append(": ").append(
                            vResponseMessage)
                    .toString());
            }

        } else {
            // Without a connection object only the code is known, not a message.
            setErrorMessage("Server returned " + aServerResponseCode);
        }

        return vNextState;
    }

    /**
     * Checks if a response code is valid (200 OK or 206 Partial Content).
     * 
     * @param pResponseCode to test
     * @return true if a valid code
     */
    private boolean isValidResponseCode(final int pResponseCode) {
        // 206 Partial Content counts as success because resumed downloads send a Range header.
        boolean vReturnValue = false;

        if (HttpConnection.HTTP_OK == pResponseCode
            || HttpConnection.HTTP_PARTIAL == pResponseCode) {
            vReturnValue = true;
        }

        return vReturnValue;
    }

    /**
     * Initialises fields ready to receive data.
     */
    protected void doDefault() {
        // Clears the offset on every new run. A resume offset must be set later, for example by an
        // overriding doRange, or it is lost.
        aOffset = 0L;
        aErrorMessage = null;
        switchState(STATE_RANGE);
    }

    /**
     * Moves on to processing.
     * 
     * @see #STATE_OPEN
     */
    protected void doOpen() {
        // Hook for subclasses. By default it goes straight to processing.
        switchState(STATE_PROCESS);
    }

    /**
     * Processes the file. The input stream and a offset will be available.
     * 
     * @see #STATE_PROCESS
     */
    protected abstract void doProcess();

    /**
     * Calculates the start point.
     * 
     * @see #STATE_RANGE
     */
    protected void doRange() {
        // Hook for subclasses to set the offset, and with it the Range header, before connecting.
        // By default it goes straight to CONNECT.
        switchState(STATE_CONNECT);
    }

    /**
     * Checks if a file exists.
     * Reference for Use: if (fileExists(url)) { deleteFile(url); }
     * 
     * @param pURL the url to the file (e.g. System.getProperty("fileconn.dir.memorycard") +
     *            "FactoryResetEventHandler.txt").
     * @return true if file exists, else false.
     */
    public static boolean fileExists(final String pURL) {
        FileConnection fc;
        boolean exists = false;

        try {
            // Any IOException is reported as "does not exist". The connection is closed only when
            // exists() returned.
            fc = (FileConnection) Connector.open(pURL);
            exists = fc.exists();
            fc.close();
        } catch (IOException pException) {
            pException.printStackTrace();
        }

        return exists;
    }

    /**
     * Delete a file if it exists.
     * 
     * @param pURL the url to the file (e.g. System.getProperty("fileconn.dir.memorycard") +
     *            "FactoryResetEventHandler.txt").
     * @return true if file deleted, else false.
     */
    public static boolean deleteFile(final String pURL) {
        FileConnection fc = null;
        boolean deleted = false;

        try {
            fc = (FileConnection) Connector.open(pURL);
            // Returns true only when delete() returns without an IOException.
            fc.delete();
            deleted = true;
        } catch (IOException pException) {
            pException.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException pException) {
                    pException.printStackTrace();
                }
            }
        }

        return deleted;
    }

    /**
     * Sets a filename for local use.
     * 
     * @param pFilename to open, relative to the applications root
     */
    public void setFilename(final String pFilename) {
        // Clearing the client makes doConnect treat the name as a local file.
        aClient = null;
        aFilename = pFilename;
    }

    /**
     * Sets the HttpClient and a temporary filename for local download purpose.
     * 
     * @param pClient http client to use
     */
    public void setHttpClient(final HttpClient pClient) {
        aClient = pClient;
        // The local name carries a hash of the whole URL, so different URLs ending in the same
        // segment get different files. A null client clears both fields.
        aFilename = aClient != null ? GenericDeviceUtils.getFilename(aClient.getURL()) : null;
    }

    /**
     * Returns offset from a previous attempt. Non-zero value for a resumed download.
     * 
     * @return offset if any, else 0 for a first download attempt
     */
    protected long getOffset() {
        return aOffset;
    }

    /**
     * Sets the offset to resume a download from.
     * 
     * @param pOffset offset
     */
    protected void setOffset(final long pOffset) {
        aOffset = pOffset;
    }

    /**
     * Returns size of this download. Should be a value > 0 for a correct server and client.
     * 
     * @return size
     */
    protected long getSize() {
        return aSize;
    }

    /**
     * Returns number of bytes to download.
     * 
     * @return number of bytes to download
     */
    public long getNumberOfBytesToProcess() {
        return aNumberOfBytesToProcess;
    }

    /**
     * Sets number of bytes to download. The value "Size - Offset".
     * 
     * @param pNumberBytes number of bytes to download
     */
    protected void setNumberOfBytesToProcess(final long pNumberBytes) {
        aNumberOfBytesToProcess = pNumberBytes;
    }

    /**
     * Returns number of bytes processed.
     * 
     * @return number of bytes processed
     */
    public long getNumberOfProcessedBytes() {
        return aNumberOfProcessedBytes;
    }

    /**
     * Sets number of bytes processed.
     * 
     * @param pNumberBytes number if bytes processed
     */
    protected void setNumberOfProcessedBytes(final long pNumberBytes) {
        aNumberOfProcessedBytes = pNumberBytes;
    }

    /**
     * Returns input stream. null for the default state, non-null for STATE_PROCESS.
     * 
     * @return input stream
     */
    protected InputStream getInputStream() {
        // Null before CONNECT and after CLOSE. It is set by a successful file or HTTP open, or by
        // setInputStream.
        return aInputStream;
    }
    
    /**
     * Sets the input stream.
     * @param pInputStream stream
     */
    public final void setInputStream(final InputStream pInputStream) { 
        aInputStream = pInputStream; 
    }

    /**
     * Returns filename from the URL.
     * 
     * @return filename if any, else null
     */
    public String getFilename() {
        return aFilename;
    }

    /**
     * Sets an error message.
     * 
     * @param pErrorMessage The error message
     */
    protected void setErrorMessage(final String pErrorMessage) {
        aErrorMessage = pErrorMessage;
    }

    /**
     * Returns error message.
     * 
     * @return error message, if any
     */
    public String getErrorMessage() {
        return aErrorMessage;
    }

    /**
     * Returns response code from the server.
     * 
     * @return response code
     */
    public int getServerResponseCode() {
        return aServerResponseCode;
    }

    /**
     * Sets the server response code.
     * 
     * @param pServerResponseCode the code
     */
    public void setServerResponseCode(final int pServerResponseCode) {
        aServerResponseCode = pServerResponseCode;
    }
}
