/*
 * Turns a service hello response into one ServiceHelloItem built up as elements stream in. The
 * status comes from whichever of the authorized, denied, noservice or error elements appears, with
 * token, URL or error details taken from attributes. Everything between the opening and closing
 * stores tags goes to a StoreParser, and its stores are copied into the item when stores closes.
 * Message text is stored with newlines, tabs and carriage returns removed.
 */
package com.sonyericsson.trackid3.client.model.xml.identification.hello;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.xml.stores.StoreParser;

import org.xml.sax.Attributes;

/**
 * Handles the service hello response.
 *
 */
public class HelloParser extends XmlHandler {

    /** Log tag for this class. */
    private static final String LOG_TAG = "HelloParser";

    public static final String NODE_STORES = "stores";

    protected static final String NODE_AUTHORIZED = "authorized";

    protected static final String NODE_AUTHORIZED_ATTR_TOKEN = "token";

    protected static final String NODE_AUTHORIZED_ATTR_URL = "href";

    protected static final String NODE_DENIED = "denied";

    protected static final String NODE_NO_SERVICE = "noservice";

    protected static final String NODE_ERROR = "error";

     protected static final String NODE_ERROR_ATTR_ID = "id";

     protected static final String NODE_ERROR_ATTR_DESCRIPTION = "description";

    protected static final String NODE_MESSAGE = "message";

    protected static final String NODE_MESSAGE_ATTR_ID = "id";

    protected ServiceHelloItem serviceHelloItem = null;

    /**
     * True from the stores start tag until its end tag; while set, every element event goes to
     * storeParser instead of being read here.
     */
    private boolean parsingStores = false;

    private StoreParser storeParser;

    /**
     * Creates a HelloParser object.
     */
    public HelloParser() {
        super();
        this.serviceHelloItem = new ServiceHelloItem();
        this.storeParser = new StoreParser();
    }

    @Override
    protected void startElement(String name, Attributes attributes) {
        log(new StringBuffer().append("<").append(name).append(">").toString());

        // Checked first, so a nested element named authorized or error inside stores is passed to
        // StoreParser and never changes the status.
        if (parsingStores) {
            storeParser.startElement(name, attributes);
        } else if (name.equals(NODE_STORES)) {
            parsingStores = true;
        } else if (name.equals(NODE_AUTHORIZED)) {
            // Each status element overwrites the status, so if several appear the last one read
            // wins.
            serviceHelloItem.setStatus("authorized");
            serviceHelloItem.setToken(attributes.getValue(NODE_AUTHORIZED_ATTR_TOKEN));
            serviceHelloItem.setUrl(attributes.getValue(NODE_AUTHORIZED_ATTR_URL));
        } else if (name.equals(NODE_DENIED)) {
            serviceHelloItem.setStatus("denied");
        } else if (name.equals(NODE_NO_SERVICE)) {
            serviceHelloItem.setStatus("noservice");
        } else if (name.equals(NODE_ERROR)) {
            serviceHelloItem.setStatus("error");
            serviceHelloItem.setErrorId(attributes.getValue(NODE_ERROR_ATTR_ID));
            serviceHelloItem.setErrorDescription(attributes.getValue(NODE_ERROR_ATTR_DESCRIPTION));
        } else if (name.equals(NODE_MESSAGE)) {
            serviceHelloItem.setMessageId(attributes.getValue(NODE_MESSAGE_ATTR_ID));
        }
    }

    /**
     * @param name The element being ended.
     * @param data The content between tags.
     */
    @Override
    protected void endElement(String name, String data) {
        log(new StringBuffer().append(data).append(" </").append(name).append(">").toString());
        String temp = data;
        // The stripped copy is used only for the message; "Hi\n\tthere" becomes "Hithere", and
        // spaces are kept.
        temp = StringUtils.replace(temp, "\n", "");
        temp = StringUtils.replace(temp, "\t", "");
        temp = StringUtils.replace(temp, "\r", "");

        // Tested before parsingStores so the closing stores tag ends delegation rather than being
        // passed on; without a closing tag the item's stores are never set here.
        if (name.equals(NODE_STORES)) {
            parsingStores = false;
            serviceHelloItem.setStores(storeParser.getStores());
        } else if (parsingStores) {
            // StoreParser gets the raw data, not the stripped copy.
            storeParser.endElement(name, data);
        } else if (name.equals(NODE_MESSAGE)) {
            serviceHelloItem.setMessage(temp);
        }
    }

    /**
     * Gets the parsed service hello item.
     *
     * @return The result of the service hello.
     */
    public ServiceHelloItem getServiceHelloItem() {
        // Returns the same item the parse fills in, so read it only after parsing has finished.
        return serviceHelloItem;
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
