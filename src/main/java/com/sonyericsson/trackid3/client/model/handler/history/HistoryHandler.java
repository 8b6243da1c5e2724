package com.sonyericsson.trackid3.client.model.handler.history;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.charts.ChartParser;
import com.sonyericsson.trackid3.client.model.xml.history.UserIdParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Sends history and user-id requests over HTTP. Each failed request overwrites errorCode, and
 * successful ones leave it as it was.
 */
public class HistoryHandler
{
    private final static String LOG_TAG = "HistoryHandler";

    private String errorCode = null; // holds last HTTP error code

    /**
     * Downloads and parses the history.
     *
     * @param url Url.
     *
     * @return Vector parsed track data, or null if the download fails.
     */
    public Vector getHistory(final String url)
    {
        InputStream is = downloadHistory(url);

        // parseHistory() accepts a null stream, so a failed download returns null rather than
        // throwing.
        return parseHistory(is);

    } // End getHistory()

    /**
     * @param url Url.
     *
     * @return String Returns the user id.
     */
    public String getUserId(final String url)
    {
        String userId;
        // A null or empty URL throws before any connection is made. The other request methods
        // apply the same check.
        if (url == null || "".equals(url))
        {
            throw new IllegalArgumentException("url parameter is null or empty!");
        }

        HttpConnectionManager hcon = getConnectionManager(url);
        hcon.get(true);

        if (!hcon.isSuccess())
        {
            userId = null;
            errorCode = hcon.getErrorCode();
        }
        else
        {
            UserIdParser parser = getUserIdParser();
            parser.parse(hcon.getResponseStream());

            userId = parser.getUserId();
        }

        return userId;
    } // getUserId()

    /**
     * The factory methods below can be overridden to supply different managers and parsers.
     */
    protected HttpConnectionManager getConnectionManager(String url) {
        return new HttpConnectionManager(url);
    }

    protected UserIdParser getUserIdParser() {
        return new UserIdParser();
    }

    protected ChartParser getChartParser() {
        return new ChartParser();
    }

    public boolean updateUserId(final String url)
    {
        boolean success = true;
        if (url == null || "".equals(url))
        {
            throw new IllegalArgumentException("url parameter is null or empty!");
        }

        HttpConnectionManager hcon = getConnectionManager(url);
        // Sent with postWithPut(). On failure the method returns false and errorCode holds the
        // reason.
        hcon.postWithPut(true);

        if(!hcon.isSuccess())
        {
            success = false;
            errorCode = hcon.getErrorCode();
        }

        return success;
    } // updateUserId()


    /**
     * @param url Url.
     *
     * @return Returns the input stream to the history data.
     */
    public InputStream downloadHistory(final String url)
    {
        DataInputStream responseStream = null;

        if (url == null || "".equals(url))
        {
            throw new IllegalArgumentException("url parameter is null or empty!");
        }

        HttpConnectionManager hcon = getConnectionManager(url); // GET: So dont post
        hcon.get(true);
        if(!hcon.isSuccess())
        {
            errorCode = hcon.getErrorCode();
        }
        else
        {
            responseStream = hcon.getResponseStream();
        }

        // Null on failure. On success the stream is returned unread, so the caller consumes it.
        return responseStream;
    } // downloadHistory()

    /**
     * @param url Url.
     */
    public void deleteHistory(final String url)
    {

        if (url == null || "".equals(url))
        {
            throw new IllegalArgumentException("url parameter is null or empty!");
        }

        HttpConnectionManager hcon = getConnectionManager(url);
        // Blocks until done; on failure errorCode holds the reason.
        hcon.postWithDelete(true);
        if(!hcon.isSuccess())
        {
            errorCode = hcon.getErrorCode();
        }

    } // deleteHistory()

    /**
     * Parse server response and returns a vector containing data from
     * the XML parsing.
     *
     * @param is XML to be parse.
     *
     * @return Vector parsed track data
     */
    public Vector parseHistory(InputStream is)
    {
        Vector items = null;
        if (is != null)
        {

            ChartParser parser = getChartParser();
            parser.parse(is);
            // The history response is read with the chart parser, and the tracks are the chart's
            // items.
            items = parser.getChart().getItems();
        }

        return items;

    } // End parseHistory()

    /**
     * @return Returns the Error Code.
     */
    public final String getErrorCode()
    {
        return errorCode;
    }

    protected void log(final String string)
    {
        ModelImpl.log(LOG_TAG, string);
    }

} // End HistoryHandler class
