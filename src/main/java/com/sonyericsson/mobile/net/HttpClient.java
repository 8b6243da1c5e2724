/*
 * Builds an HTTP request from a base URL, query parameters, headers and an in-memory body, then
 * performs it on a separate thread with an optional timeout. The setters only fill urlBuffer,
 * requestProperties and contentOutputStream; connect starts a ConnectThread that opens the
 * HttpConnection, sends headers and body for POST, reads the response code and follows up to three
 * redirects, then wakes the waiting caller through connectMutex. getHttpConnection and the stream
 * openers use the connection left in conn and call connect themselves while conn is still null.
 */
package com.sonyericsson.mobile.net;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.mobile.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 
 * Example usage.  Post two parameters:
 * <pre>
 * HttpClient vHttpClient= new HttpClient ("http://server.example/page.php");
 * vHttpClient.setContentParameter ("latitude", "40.123");
 * vHttpClient.setContentParameter ("longitude", "-91.345");
 * 
 * int vResponseCode = vHttpClient.connect ();
 * if (vResponseCode == HttpConnection.HTTP_OK) {
 *   [...]
 * }
 * vHttpClient.close ();
 * </pre>
 * 
 */

public class HttpClient {
    private final StringBuffer urlBuffer = new StringBuffer();
    private final ByteArrayOutputStream contentOutputStream = new ByteArrayOutputStream();
    public static final String HEADER_NAME_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_NAME_CONTENT_LENGTH = "Content-Length";
    public static final String HEADER_VALUE_APP_FORM_ENCODED = "application/x-www-form-urlencoded; charset=UTF-8";
    private HttpConnection conn = null;
    private final Hashtable requestProperties = new Hashtable();
    private boolean isFirstContentParameter = true;
    private String requestMethod = HttpConnection.POST;
    /**
     * Milliseconds connect waits for the request thread; 0 means wait until the thread signals
     * completion.
     */
    private int connectTimeout = 0;
    private Timer connectTimer = null;
	private final static int MAX_NUMBER_OF_REDIRECTS_TO_FOLLOW = 3; 

    public HttpClient (String baseURL) {
    	urlBuffer.append(baseURL);
    	setContentType (HEADER_VALUE_APP_FORM_ENCODED);
    }
    
    public void addUrlParameter (String name, String value) {
        // A '?' starts the query if the URL has none yet, otherwise '&' separates parameters; the
        // name is appended as given and only the value goes through Utils.encode.
        urlBuffer.append(urlBuffer.toString().indexOf('?') < 0 ? '?' : '&');
        urlBuffer.append(name);
        urlBuffer.append('=');
        urlBuffer.append(Utils.encode(value));
    }
    
    public void setConnectTimeout(int pTimeout) {
    	Log.log("Setting connect timeout to: " + pTimeout);
		this.connectTimeout = pTimeout;
	}
    
    public void setContentParameter (String pName, String pValue) {
    	// A null value is skipped entirely, leaving the separator state unchanged; latitude then
    	// longitude yield latitude=...&longitude=..., each name and value encoded.
    	if (pValue != null) {
	        try {
	        	writeContentParameter (contentOutputStream, pName, pValue, isFirstContentParameter);
	        } catch (IOException pException) {
				pException.printStackTrace();
			}
        	isFirstContentParameter = false;
    	}
    }
    
    public void setRequestProperty (String pName, String pValue) {
    	requestProperties.put(pName, pValue);
    	return;
    }
    
    private void updateRedirectUrl () throws IOException {
    	String vUrl = conn.getHeaderField ("Location");
    	if (vUrl == null) {
    		throw new IOException ("No Location header");
    	}    	
		Log.log("Redirect location: "+ vUrl);
    	if (vUrl.startsWith ("/")) {
    		String currentURL = urlBuffer.toString();
    		// start after the "//" of "http://"
    		int endIndex = currentURL.indexOf('/', 8);
    		if (endIndex < 0) {
    			endIndex = currentURL.indexOf('?', 8);
    		}
    		if (-1 < endIndex) {
    			urlBuffer.setLength(endIndex);
    		}
    	}
    	else {
    		urlBuffer.setLength(0);
    	}
    	urlBuffer.append (vUrl);
    }
    
    /**
     * Opens the connection on a separate thread so that connect() can wait
     * for it with a timeout. Redirects are followed up to
     * MAX_NUMBER_OF_REDIRECTS_TO_FOLLOW times.
     */
    private class ConnectThread extends Thread {
    	protected int responseCode = -1;
    	
        public void run () {
            try {
            	int vNumberRedirects = 0;
            	// The loop ends when an attempt leaves conn set (a non-redirect response) or after
            	// four attempts, the first plus three redirects; if the last one still redirects,
            	// conn stays null and responseCode holds the redirect code.
            	while (conn == null && vNumberRedirects <= MAX_NUMBER_OF_REDIRECTS_TO_FOLLOW) {
            		vNumberRedirects++;
            		DataOutputStream dos = null;
	            	try {
						Log.log ("HttpClient.connect() " + requestMethod + ' ' + urlBuffer);
						conn = (HttpConnection)Connector.open(urlBuffer.toString(), Connector.READ_WRITE);
						conn.setRequestMethod (requestMethod);
						
						// Headers, including Content-Type and those from setRequestProperty, are
						// copied onto the connection only for POST; any other method is sent with
						// none of them and without a body.
						if (HttpConnection.POST.equalsIgnoreCase (requestMethod)) {
							// Recomputed on each attempt, so a redirected POST resends the same
							// buffered body with a matching length.
							requestProperties.put(HEADER_NAME_CONTENT_LENGTH, Integer.toString(contentOutputStream.size()));
				        	
				        	for (Enumeration e = requestProperties.keys(); e.hasMoreElements(); ) {
								String name = (String)e.nextElement();
								String value = requestProperties.get(name).toString();
								conn.setRequestProperty (name, value);
								Log.log (name + ": " + value);
				        	}
	
							dos = conn.openDataOutputStream();
							byte[] buf = contentOutputStream.toByteArray();
							dos.write(buf);
							Log.log ("Content is " + new String(buf));
						}
	            	
	            	} finally {
	            		if (dos != null) {
		            		closeDataOutputStream (dos);
	            		}
	            	}
	
	                if (conn != null) {
		                // Reading the response code completes the request and makes the server's
		                // status available.
		                responseCode = conn.getResponseCode ();
		                Log.log ("HTTP " + responseCode + ' ' + conn.getResponseMessage());
	                }
	
	                if (HttpConnection.HTTP_MOVED_PERM == responseCode
	                        || HttpConnection.HTTP_MOVED_TEMP == responseCode
	                        || HttpConnection.HTTP_SEE_OTHER == responseCode
	                        || HttpConnection.HTTP_TEMP_REDIRECT == responseCode) {
	                	updateRedirectUrl();
	                	closeHttpConnection();
	                	// Clearing conn keeps the loop going for another attempt against the
	                	// updated URL.
	                	conn = null;
	                	if (HttpConnection.HTTP_SEE_OTHER == responseCode) {
	
	                		// A see-other redirect is followed with a plain GET request.
	                		requestMethod = HttpConnection.GET;
	                		contentOutputStream.reset();
	                		requestProperties.clear();
	                	}
	                }
            	}
            }
            catch (IOException pException) {
                // An IOException ends the loop with whatever conn and responseCode it had reached,
                // and completion is still signalled below.
                pException.printStackTrace ();
            }

            connectDone ();
        }
    }

    private final Object connectMutex = new Object();
    
    public int connect () throws IOException {
        ConnectThread vConnectThread = new ConnectThread ();

        // The thread is started while connectMutex is held and connectDone needs that monitor, so
        // its notifyAll cannot arrive before wait releases it. If the wait times out, the code
        // read so far (-1 if none) is returned while the thread keeps running and may still set
        // conn later.
        synchronized (connectMutex) {
	        vConnectThread.start ();
	        try {
	        	Log.log ("connectMutex.wait():");
	            connectMutex.wait (connectTimeout);
	        }
	        catch (InterruptedException pException) {
	        	Log.log ("connectionMutex interrupted");
	            pException.printStackTrace ();
	        }
        }
        
        if (connectTimer != null) {
        	connectTimer.cancel ();
        }

        return vConnectThread.responseCode;
    }
    
    private void connectDone () {
    	Log.log ("connectDone():");
        synchronized (connectMutex) {
        	connectMutex.notifyAll ();
        	Log.log ("connectMutex.notifyAll().");
        }
    }
    
    private void closeHttpConnection () {
	    try {
    		conn.close();
    	} catch (IOException pException) {
			pException.printStackTrace();
		}
    }
    
    private void closeDataOutputStream (DataOutputStream pDataOutputStream) {
        try {
        	pDataOutputStream.close();
    	} catch (IOException pException) {
			pException.printStackTrace();
		}
    }
    
    public void close () throws IOException {
        if (conn != null) {
            closeHttpConnection();
        	conn = null;
        }        
    }
    
    public HttpConnection getHttpConnection () throws IOException {
    	// May return null when the request failed, timed out or ran out of redirects.
    	if (conn == null) connect ();
    	return conn;
    }
    
    public DataInputStream openDataInputStream () throws IOException {
    	if (conn == null) connect ();
    	if (conn == null) throw new IOException ("No connection");
    	return conn.openDataInputStream();
    }
    
    public InputStream openInputStream () throws IOException {
    	if (conn == null) connect ();
    	if (conn == null) throw new IOException ("No connection");
    	return conn.openInputStream();
    }
    
    /**
     * Sets the content-type header (special case for common request property).
     * 
     * @param pContentType
     */
    public void setContentType (String pContentType) {
    	requestProperties.put(HEADER_NAME_CONTENT_TYPE, pContentType);
    }
    
    /**
     * Sets the HTTP request method.
     * 
     * @param pRequestMethod
     */
    public void setRequestMethod (String pRequestMethod) {
    	requestMethod = pRequestMethod;
    }
    
    /**
     * Writes to the HTTP request entity content.
     * 
     * @param buf
     * @param offset
     * @param length
     */
    public void writeRawContents (byte[] buf, int offset, int length) {
        contentOutputStream.write(buf, offset, length);
    	// Clearing the flag makes the next setContentParameter prepend '&' after the raw bytes.
    	isFirstContentParameter = false;
    }
    
    protected void writeContentParameter (OutputStream os, String name,
            String value, boolean isFirstContentParameter) throws IOException {
        if (!isFirstContentParameter)
            os.write('&');
        os.write(Utils.encode(name).getBytes());
        os.write('=');
        os.write(Utils.encode(value).getBytes());
    }
    
    /**
     * Returns the URL, including query string, for this HTTP client.
     */
    public String getURL() {
    	return urlBuffer.toString();
    }
    
    /**
     * Returns the accumulated request HTTP entity content.
     */
    public String getContentAsString() {
    	// Bytes are decoded with the platform default encoding.
    	return new String (contentOutputStream.toByteArray());
    }
}
