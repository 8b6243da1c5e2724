package com.sonyericsson.trackid3.client.model.handler.countries;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.countries.Countries;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.xml.countries.CountriesParser;
import com.sonyericsson.trackid3.client.model.xml.countries.CountriesSerializer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The Countries Handler class takes care of interpreting and manipulating countries
 * domain objects.
 */
public class CountriesHandler
{
    private final static String LOG_TAG = "CountriesHandler";

    /**
     * Shared by both downloads. It holds the last failure of either one and is not reset by a
     * success.
     */
    private String errorCode = null;

    /**
     * Downloads the countries from the supplied URL
     *
     * @return A (hopefully) populated countries object, or null if the download fails.
     */
    public Countries downloadCountries(String url, String homeChartMcc)
    {
        log("downloadCountries(" + url + ")");
        // Stays null when the request fails. The reason is then available from getErrorCode().
        Countries countries = null;
        HttpConnectionManager httpConnectionManager = createHttpManager( url );

        // warning : if we go to async, end of game for errorCode...
        // We'll need a callback interface
        httpConnectionManager.get( true );
        // if no problem, parse
        if ( httpConnectionManager.isSuccess() )
        {
            // we get the data
            countries = parseXml( httpConnectionManager.getResponseStream(), homeChartMcc );
        }
        else
        {
            // make the error code available through getErrorCode()
            errorCode = httpConnectionManager.getErrorCode();
        }

        return countries;
    } // End downloadCountries()

    /**
     * Downloads and parses the store list. Returns null when the request fails, and the failure
     * code is then kept in errorCode.
     */
    public Vector downloadStores(String url)
    {
        log("downloadStores(" + url + ")");
        // Null on failure, in the same way as downloadCountries().
        Vector stores = null;
        HttpConnectionManager httpConnectionManager = createHttpManager( url );

        // warning : if we go to async, end of game for errorCode...
        // We'll need a callback interface
        httpConnectionManager.get( true );
        // if no problem, parse
        if ( httpConnectionManager.isSuccess() )
        {
            // we get the data
            stores = parseStoresXml( httpConnectionManager.getResponseStream() );
        }
        else
        {
            // make the error code available through getErrorCode()
            errorCode = httpConnectionManager.getErrorCode();
        }

        return stores;
    } // End downloadStores()


    /**
     * creates the http manager to be used.
     * @param url the URL to connect to
     * @return the connection manager for the URL
     */
    protected HttpConnectionManager createHttpManager(String url)
    {
        // Overridable so a subclass can supply its own connection manager.
        return new HttpConnectionManager(url);
    }


    /**
     * Serializes a Countries Object as a XML string.
     *
     * @param countries The countries to be serialized.
     *
     * @return The countries serialized as XML string.
     */
    public String getCountriesXml(Countries countries)
    {
        CountriesSerializer serializer = new CountriesSerializer();
        return serializer.getCountriesXML(countries);
    }

    /**
     * Serializes the countries and returns a stream that will return XML string's
     * representation's bytes.
     *
     * @param countries The countries to be serialized.
     *
     * @return  The XML as a stream.
     */
    public InputStream getCountriesXmlStream(Countries countries)
    {
        // getBytes() here uses the platform default encoding, so non-ASCII text can give different
        // bytes on different devices.
        return new ByteArrayInputStream(getCountriesXml(countries).getBytes());
    }

    /**
     * Deserializes the Store elements of a XML document.
     *
     * @param inXML  The XML to parse.
     *
     * @return Vector with Store objects.
     */
    public Vector  parseStoresXml(InputStream inXML)
    {
        // The stores list does not depend on a home chart MCC, so the parser is created with null.
        String homeChartMcc = null;
        CountriesParser parser =
            new CountriesParser(homeChartMcc);
        parser.parse(inXML);

        return parser.getStores();
    } // End parseStoresXML()


    /**
     * Deserializes a XML string to Countries Object.
     *
     * @param inXML  The XML to parse.
     *
     * @return The Countries Object.
     */
    public Countries parseXml(InputStream inXML, String homeChartMcc )
    {
        // The home chart MCC is handed to the parser unchanged and may be null.
        CountriesParser parser =
            new CountriesParser(homeChartMcc);
        parser.parse(inXML);

        return parser.getCountries();
    } // End parseXML()

    /**
     * Returns the HTTP error code that ocurred during last request.
     *
     * @return HTTP error code or null if there is not result yet.
     */
    public String getErrorCode()
    {
        return errorCode;
    }

    protected void log(final String string)
    {
        ModelImpl.log(LOG_TAG, string);
    }
}
