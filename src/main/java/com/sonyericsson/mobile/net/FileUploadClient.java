/*
 * Builds a multipart/form-data POST in memory and sends it over a MIDP HttpConnection. Each
 * addFile or addParameter call goes through writePart, which opens the connection and the buffer
 * on first use and appends one boundary-delimited part. flush then adds the closing boundary, sets
 * Content-Length from the buffered size and copies the buffer to the connection in one write.
 * getResponseCode and openDataInputStream call flush themselves, so the body is sent before the
 * response is read.
 */
package com.sonyericsson.mobile.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * To use this client, follow these steps:
 * 	1. Construct a new instance of FileUploadClient, with the URL to which
 * 	   the multipart request should be sent to.
 * 	2. Add files and/or parameters to the HTTP request using the addFile()
 *     and/or addParameter() methods. Pass the content type of the file if it
 *     is known.
 *  3. Make sure everything has been written to the request by calling
 *     flush().
 *  4. Use openDataInputStream() to read the response body.
 *  5. Call close().
 */
public class FileUploadClient {

    static public final String CONTENT_TYPE_MULTIPART = "multipart/form-data; boundary=";
    static public final String CONTENT_DISPOSITION_FILENAME = "; filename=\"";
    static public final String CRLF = "\r\n";
    static public final String BOUNDARY_FIX = "--";
    static public final String CONTENT_DISPOSITION_FORM_DATA_NAME = "form-data; name=\"";
    static public final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    static public final String HEADER_CONTENT_LENGTH = "Content-Length";
    static public final String HEADER_CONTENT_TYPE = "Content-Type";
    static public final String COLON_SPACE = ": ";
    static public final String SEMI_SPACE = "; ";
    static public final String QUOTE = "\"";
    private HttpConnection aConn = null;
    /**
     * Holds the whole request body until flush; aDos wraps it while parts are being added and goes
     * back to null once the body has been sent.
     */
    private ByteArrayOutputStream aBAOS = null;
    private DataOutputStream aDos = null;
    private boolean aHasParts = false;
    private String aBoundary;
    private String aURL;
    /**
     * 0 means the code has not been read yet; -1 stays if open or flush throws, and later calls
     * then return -1 without retrying.
     */
    private int aResponseCode = 0;
    private DataInputStream aDin = null;
     
    public FileUploadClient (String pURL) {
    	aURL = pURL;
    }
    
    public void addFile (InputStream pInputStream, String pName, String pFilename, String pContentType) throws IOException {
    	ByteArrayOutputStream vBAOS = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// Copies the stream in 256-byte chunks until read returns -1 (or 0), then closes the
		// caller's stream before the bytes become one part.
		for (int count = pInputStream.read(buf); count > 0; count = pInputStream.read(buf)) { 
		    vBAOS.write(buf, 0, count); 
		}
		pInputStream.close();
		writePart(pName, vBAOS.toByteArray(), pFilename, pContentType);
    }
    
    public void addFile (byte[] pBuf, String pName, String pFilename, String pContentType) throws IOException {
    	writePart(pName, pBuf, pFilename, pContentType);
    }
    
    public void addParameter (String pName, String pValue) throws IOException {
    	// The value becomes bytes in the platform default encoding and is sent as a part with no
    	// filename and no Content-Type line.
    	writePart(pName, pValue.getBytes(), null, null);
    }
    
    /**
     * Closes the buffer stream, the response stream and the connection, ignoring IOExceptions and
     * nulling each field, so a second close does nothing.
     */
    public void close () {
    	if (aDos != null) 
    	{
	        try {
				aDos.close();
			} catch (IOException e) {
			}
			aDos = null;
    	}
        if (aDin != null) {
	        try {
				aDin.close ();
			} catch (IOException e) {
			}
			aDin = null;
        }
        if (aConn != null) {
        	try {
				aConn.close();
			} catch (IOException e) {
			}
			aConn = null;
       }        
    }
    
    public void flush () throws IOException {
        if (aHasParts && aDos != null) {
            // The final delimiter is "--" + boundary + "--", written only if at least one part
            // exists.
            writeBytes (BOUNDARY_FIX);
            writeBytes (aBoundary);
            writeBytes (BOUNDARY_FIX);
            writeBytes (CRLF);
        }
        if (aDos != null) { 
	        byte[] vContents = aBAOS.toByteArray();
	        aDos.close();
	        // Content-Length is set before the connection's output stream is opened, because a
	        // MIDP HttpConnection accepts request properties only while still in setup state.
	        setRequestHeader (HEADER_CONTENT_LENGTH, Integer.toString(vContents.length));
	        aDos = aConn.openDataOutputStream();
	        aDos.write(vContents);
	        aDos.close();     
	        aDos = null;
        }
    }
    
    public DataInputStream openDataInputStream () throws IOException {
    	// Reading the response code first forces open and flush, so the body is sent before the
    	// input stream is requested; later calls return the same stream.
    	getResponseCode();
    	if (aDin == null) {
    		aDin = aConn.openDataInputStream();
    	}
    	return aDin;
    }
    
    public int getResponseCode () throws IOException {
    	if (aResponseCode == 0) {
    		aResponseCode = -1; // prevent recursion
    		open ();
    		flush();
    		if (aConn != null) {
    			aResponseCode = aConn.getResponseCode();
    		}
    		System.out.println ("HTTP " + aResponseCode);
    	}
    	return aResponseCode;
    }
    
    protected void open () throws IOException { 
    	if (aConn == null) {
    		System.out.println ("open(" + aURL + ")");
	        aConn = (HttpConnection)Connector.open (aURL, Connector.READ_WRITE);
	        aConn.setRequestMethod (HttpConnection.POST);
	        // Twenty dashes plus the current time in milliseconds, so 1000 gives
	        // "--------------------1000" and part delimiters of "----------------------1000".
	        aBoundary = "--------------------" + System.currentTimeMillis();
    	    setRequestHeader (HEADER_CONTENT_TYPE, CONTENT_TYPE_MULTIPART + aBoundary);
    	}
    	return;
    } 
    
    protected void openDataOutputStream () throws IOException {
    	if (aDos == null) {
    		open(); 
	        aBAOS = new ByteArrayOutputStream();
	        aDos  = new DataOutputStream(aBAOS);
    	}
    }
    
    public void setRequestHeader (String pName, String pValue) throws IOException {
    	open ();
    	System.out.println (pName + COLON_SPACE + pValue);
    	aConn.setRequestProperty (pName, pValue);
    }
    
    protected void write (byte[] buf) throws IOException {
    	if (buf != null) {
	        // Echoes at most six bytes to standard output, e.g. a 10-byte value prints six
	        // characters and "...(10)"; a null buffer writes nothing.
	        int len = Math.min (6, buf.length);
	        System.out.print (new String (buf, 0, len));
	        if (6 < buf.length) System.out.print ("...(" + buf.length + ")");
	        aDos.write(buf);
    	}
    	return;
    }
    
    protected void writeBytes (String s) throws IOException {
    	System.out.print(s);
    	aDos.write(s.getBytes());
    	return;
    }
    
    public void writePart (String pName, byte[] pValue, String pFilename, String pContentType) throws IOException {
    	// Each part is --boundary CRLF, a Content-Disposition line with name and optional
    	// filename, an optional Content-Type line, a blank line, the value bytes and a trailing
    	// CRLF.
    	openDataOutputStream();
        aHasParts = true;
        writeBytes (BOUNDARY_FIX);
        writeBytes (aBoundary);
        writeBytes (CRLF);        
        writeBytes (HEADER_CONTENT_DISPOSITION);
        writeBytes (COLON_SPACE);
        writeBytes (CONTENT_DISPOSITION_FORM_DATA_NAME);
        writeBytes (pName);
        writeBytes (QUOTE);
        
        if (pFilename != null) {
	        writeBytes (CONTENT_DISPOSITION_FILENAME);
	        writeBytes (pFilename);
	        writeBytes (QUOTE);
        }
	    writeBytes (CRLF);
	    if (pContentType != null) {  
		    writeBytes (HEADER_CONTENT_TYPE);
		    writeBytes (COLON_SPACE);
		    writeBytes (pContentType);
		    writeBytes (CRLF);
	    }    
	    writeBytes (CRLF);
	    write (pValue);
	    writeBytes (CRLF);    
    }  
}
