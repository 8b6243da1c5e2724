package com.sonyericsson.trackid3.client.model.xml.countries;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.countries.Countries;
import com.sonyericsson.trackid3.client.model.domain.countries.CountryItem;
import com.sonyericsson.trackid3.client.model.xml.FeedParser;
import com.sonyericsson.trackid3.client.model.xml.operators.OperatorParser;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Handles the feed for country/region characteristics.
 *
 */
public class CountriesParser extends XmlHandler {

    /** Log tag for this class. */
    private static final String LOG_TAG = "CountriesParser";

    /** Used to create the vector temporarily before being stored in Countries object. */
    private Countries countries = null;

    /** Indicates if the node is inside an entry tag. */
    protected boolean insideEntryTag = false;

    /** Temporary storage for building a CountryItem. */
    protected CountryItem countryItem = null;

    private OperatorParser operatorParser = null;

    private boolean parsingOperator = false;

    /**
     * Passed to Countries.addCountry for every country added.
     */
    private String homeChartMcc;

    /**
     * Creates a CountriesParser object.
     *
     * @param homeChartMcc MCC passed on when adding countries.
     */
    public CountriesParser(String homeChartMcc) {
        super();
        countries = new Countries();

        // One OperatorParser is shared by all entries, so getStores returns what it gathered from
        // every operators block.
        operatorParser = createOperatorParser();
        this.homeChartMcc = homeChartMcc;
    }

    /**
     * Runs whenever an end element is found.
     *
     * @param name The element being ended.
     * @param data The content between tags.
     *        ("")
     *        given that there are no nested elements in it.
     */
    @Override
    protected void endElement(String name, String data) {

        // The operators end tag is checked first, so it is never passed to operatorParser.
        if (name.equals("operators")) {
            parsingOperator = false;
        } else if (parsingOperator) {

            // While inside operators, every end element goes to operatorParser, even title or id,
            // so the country item never sees them.
            operatorParser.endElement(name, data);

        } else if (insideEntryTag || name.equals("entry")) {

            // Closing an entry adds the pending item together with homeChartMcc and clears it.
            if (name.equals("entry")) {
                insideEntryTag = false;
                if (countryItem != null) {
                    countries.addCountry(countryItem, homeChartMcc);
                    countryItem = null;
                }
            } else if (name.equals("title") && insideEntryTag) {
                // The item is normally made when the entry starts. This check covers a field that
                // arrives after the item was cleared.
                if (countryItem == null) {
                    countryItem = new CountryItem();
                }
                // Note the mapping: title holds the country code and summary holds the name.
                countryItem.setCode(data);

            } else if (name.equals("id") && insideEntryTag) {
                if (countryItem == null) {
                    countryItem = new CountryItem();
                }
                countryItem.setId(data);

            } else if (name.equals("summary") && insideEntryTag) {
                if (countryItem == null) {
                    countryItem = new CountryItem();
                }
                countryItem.setName(data);

            }

        } else {
            FeedParser.endElement(countries, name, data);
        }
    }

    /** Establish what type of entry we are handling. */
    @Override
    protected void startElement(String name, Attributes attributes) {

        // operators is only recognised inside an entry. Once inside it, every start element goes
        // to operatorParser, including a nested entry.
        if (parsingOperator && insideEntryTag) {

            operatorParser.startElement(name, attributes);

        } else if (name.equals("operators") && insideEntryTag) {

            parsingOperator = true;

        } else if (name.equals("entry")) {
            insideEntryTag = true;
            countryItem = new CountryItem();
        } else if (!insideEntryTag) {
            // Elements outside any entry go to the feed header. Other start elements inside an
            // entry are ignored.
            FeedParser.startElement(countries, name, attributes);
        }
    }

    /**
     * Creates the OperatorParser used for the operators of each entry.
     *
     * @return The generated OperatorParser object.
     */
    protected OperatorParser createOperatorParser() {
        return new OperatorParser();
    }

    /**
     * Gets the stores.
     *
     * @return Vector of StoreItems.
     */
    public Vector getStores() {
        return operatorParser.getStores();
    }

    /**
     * Gets the countries.
     *
     * @return The parsed Countries.
     */
    public Countries getCountries() {
        return this.countries;
    }

    /**
     * A shortcut for logging to this class.
     *
     * @param msg Message to be logged.
     */
    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
