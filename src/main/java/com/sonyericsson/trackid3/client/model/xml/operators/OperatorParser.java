package com.sonyericsson.trackid3.client.model.xml.operators;

import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.xml.stores.StoreParser;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parser for stores XML document
 */
public class OperatorParser {

    /**
     * Operator node name
     */
    public static final String NODE_OPERATOR = "operator";
    /**
     * Parameters node name
     */
    public static final String NODE_PARAMETERS = "parameters";
    /**
     * entry node name
     */
    public static final String NODE_ENTRY = "entry";
    /**
     * mnc attribute name
     */
    public static final String ATTR_MNC = "mnc";
    /**
     * name attribute name
     */
    public static final String ATTR_NAME = "name";
    /**
     * stores node name
     */
    public static final String NODE_STORES = "stores";

    private static final String LOG_TAG = "OperatorParser";

    /** Store parser */
    private StoreParser storeParser = null;

    /** Parsing stores flag */
    private boolean parsingStores = false;

    /** Flag to parse stores for this operator */
    private boolean parseStores = false;
    
    /**
     * Create instance
     */
    public OperatorParser() {
        storeParser = new StoreParser();
    }

    /**
     * Start element callback
     * 
     * @param name
     *            The name of the element
     * @param attributes
     *            The attributes of the element
     */
    public void startElement(String name, Attributes attributes) {

        // Order matters here. Once a matching operator's stores element is open, every element is
        // passed to StoreParser. A stores element only switches into that mode if an entry earlier
        // in the same operator set parseStores.
        if (parsingStores && parseStores) {
            // Stores is being parsed
            storeParser.startElement(name, attributes);

        } else if (name.equals(NODE_STORES) && parseStores) {
            // Stores has started to be parsed
            parsingStores = true;

        } else if (name.equals(NODE_ENTRY)) {
            // Only an entry whose mnc equals the platform's mnc enables the operator's stores.
            // Entries that don't match leave the flag as it is.
            String mnc = attributes.getValue(ATTR_MNC);
            if (mnc.equals(getPlatformMnc())) {
                parseStores = true;
            }
        }
    }

    /**
     * End element callback
     * 
     * @param name
     *            Element name
     * @param data
     *            Element data
     */
    public void endElement(String name, String data) {

        // This check comes before delegation, so StoreParser never sees the closing stores tag.
        // Clearing parseStores means a later stores element needs a new matching entry. The end of
        // an operator clears it too, so a match never carries into the next operator.
        if (name.equals(NODE_STORES)) {
            // Stores has stopped parsing
            parsingStores = false;
            parseStores = false;

        } else if (parsingStores && parseStores) {
            // Send store data to store parser
            storeParser.endElement(name, data);

        } else if (name.equals(NODE_OPERATOR)) {
            // Operator done
            parseStores = false;
        }
    }

    /**
     * Get the parsed stores
     * 
     * @return Vector of StoreItems
     */
    public Vector getStores() {
        // This is StoreParser's own list, so it grows with the stores of every matching operator
        // in the document.
        return storeParser.getStores();
    }

    /**
     * Get platform mnc
     * 
     * @return the mnc
     */
    protected String getPlatformMnc() {
        // Protected, so a subclass can supply the mnc without going through the network info
        // manager.
        return AbstractNetworkInfoManager.getInfoManager().getMnc();
    }

    /**
     * Log
     * 
     * @param aMessage the message
     */
    protected void log(final String aMessage) {
        ModelImpl.log(LOG_TAG, aMessage);
    }
}
