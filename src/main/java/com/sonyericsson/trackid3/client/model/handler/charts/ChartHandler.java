package com.sonyericsson.trackid3.client.model.handler.charts;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.charts.ChartParser;
import com.sonyericsson.trackid3.client.model.xml.charts.ChartSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The Chart Handler class takes care of interpreting and manipulating chart
 * domain objects.
 *
 *  NOTE: this class is not thread safe. Instantiate it for every request.
 */
public class ChartHandler
{
    private final static String LOG_TAG = "ChartHandler";
    /**
     * Null until a request fails. A later successful download does not reset it, so it can still
     * hold an earlier failure.
     */
    private String errorCode;

    /**
     * The class constructor.
     */
    public ChartHandler()
    {
    } // End ChartHandler()

    /**
     * Gets a global chart from the supplied URL
     *
     * @param url  First part of a url without arguments.
     *
     * @return Chart A (hopefully) populated chart carrying data requested.
     */
    public Chart getChart(String url)
    {
        // The full URL goes to the log.
        log("getChart(" + url + ")");

        return downloadXml(url);

    }// End getChart()

    /**
     * Fetches XML String from supplied parameter URL and invokes parseXml()
     * to convert the result to a data object.
     *
     * @param url  The URL from where to retrieve XML
     *
     * @return a Chart data object parsed from the
     *         retrieved chart XML data.
     *         Returns null if the download fails.
     */
    private Chart downloadXml(String url)
    {
        // Stays null when the request fails. Callers read that as failure and get the reason from
        // getErrorCode().
        Chart chart = null;
        // Built through an overridable factory so a subclass can supply its own connection
        // manager.
        HttpConnectionManager httpConnectionManager = createHttpManager( url );

        // warning : if we go to async, end of game for errorCode...
        // We'll need a callback interface
        httpConnectionManager.get( true );
        // if no problem, parse
        if ( httpConnectionManager.isSuccess() )
        {
            // we get the data
            chart = parseXml( httpConnectionManager.getResponseStream() );
        }
        else
        {
            // make the error code available through getErrorCode()
            errorCode = httpConnectionManager.getErrorCode();
        }

        return chart;
    } // End downloadXml()

    /**
     * creates the http manager to be used.
     * @param url the URL to connect to
     * @return the connection manager for the URL
     */
    protected HttpConnectionManager createHttpManager(String url)
    {
        return new HttpConnectionManager(url);
    }

    /**
     * Reads a Chart XML string and returns it as a Chart data object.
     *
     * @param inXML  The XML to parse.
     *
     * @return Chart The generated Chart Object of which
     *         data has been parsed from the supplied
     *         XML data.
     */
    public Chart parseXml(InputStream inXML)
    {
        // A new parser for every call, so no parse state is carried from one document to the next.
        ChartParser parser =
            new ChartParser();
        parser.parse(inXML);

        return parser.getChart();
    } // End parseXML()

    /**
     * Serializes a Chart Object as a XML string.
     *
     * @param chart  The Chart Object to be serialized.
     *
     * @return String The Chart Object serialized as
     *                an XML string.
     */
    public String getChartXml(Chart chart)
    {
        ChartSerializer serializer = new ChartSerializer();
        return serializer.getChartXML( chart );
    } // End getChartXml()

    /**
     * Serializes a chart and returns a stream that will return XML string's
     * representation's bytes.
     *
     * @param chart The chart to be serialized.
     *
     * @return The XML as a stream.
     */
    public InputStream getChartXmlStream(Chart chart)
    {
        ByteArrayInputStream inputStream = null;
        try
        {
            // UTF-8 gives the same bytes on every device. If it is unsupported, the catch branch
            // uses the platform default encoding, whose bytes may differ for non-ASCII text.
            inputStream = new ByteArrayInputStream(getChartXml(chart).getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            log("Failed to encode bytes as UTF-8");
            // fall back to the std way
            inputStream = new ByteArrayInputStream(getChartXml(chart).getBytes());
        }
        return inputStream;
    }

    /**
     * Returns the HTTP error code that ocurred during last request.
     *
     * @return HTTP error code or null if there is not result yet.
     */
    public String getErrorCode()
    {
        // May hold the code of an earlier failed request rather than the latest one.
        return errorCode;
    }

    protected void log(final String string)
    {
        ModelImpl.log(LOG_TAG, string);
    }
}
