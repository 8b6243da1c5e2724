/*
 * Declares the HTTP form of a stream connection. It names the two request methods and the status
 * codes callers compare replies against. It has calls to set the method and headers, streams for a
 * request body and for the reply, and reply details. As a StreamConnection it also carries
 * openInputStream and close.
 */
package javax.microedition.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An HTTP connection: set the method and headers first, then write the body, then read the reply.
 */
public interface HttpConnection extends StreamConnection {

    public static final String GET = "GET";

    public static final String POST = "POST";

    public static final int HTTP_OK = 200;

    /**
     * A server answers a Range request for part of a resource with 206 instead of 200.
     */
    public static final int HTTP_PARTIAL = 206;

    public static final int HTTP_MOVED_PERM = 301;

    public static final int HTTP_MOVED_TEMP = 302;

    public static final int HTTP_SEE_OTHER = 303;

    public static final int HTTP_TEMP_REDIRECT = 307;

    public static final int HTTP_INTERNAL_ERROR = 500;

    public String getHeaderField(String name) throws IOException;

    public int getResponseCode() throws IOException;

    public String getResponseMessage() throws IOException;

    public void setRequestMethod(String method) throws IOException;

    public void setRequestProperty(String key, String value) throws IOException;

    public DataInputStream openDataInputStream() throws IOException;

    public DataOutputStream openDataOutputStream() throws IOException;

    public OutputStream openOutputStream() throws IOException;

    /**
     * @return the content length, or -1 if unknown
     */
    public long getLength();
}
