package com.sonyericsson.mobile.net;

/**
 * This class contains various utilities to handle HTTP
 *
 *
 */
public class HttpUtils {

    private static final String CRLF = "\r\n";

    /**
     * Build an HTTP request
     * Build an HTTP request initializing request line and header
     *
     *
     * @param resource the requested resource
     * @param host the host which handles the resource
     * @return a string containing the HTTP request
     */
    public static String buildRequest(final String resource, final String host) {
        StringBuffer sb = new StringBuffer();

        // The request ends with an empty line that closes the header block, and HTTP/1.1 requires
        // Host. For "/a" and "h" the result is "GET /a HTTP/1.1\r\nHost: h\r\n\r\n".
        sb.append("GET ").append(resource).append(" HTTP/1.1").append(CRLF);
        sb.append("Host: ").append(host).append(CRLF);
        sb.append(CRLF);

        return sb.toString();
    }

    /**
     * Build a connector for socket connection by host and port
     *
     *
     * @param host the referred host
     * @param port the referred port
     * @return a connector for a socket connection
     */
    public static String buildSocketConnector(final String host, final String port) {
        return "socket://" + host + ":" + port;
    }
}
