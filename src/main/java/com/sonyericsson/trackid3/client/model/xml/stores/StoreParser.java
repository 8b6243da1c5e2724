package com.sonyericsson.trackid3.client.model.xml.stores;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Parser for stores
 */
public class StoreParser {

    /**
     * intent node
     */
    public static final String NODE_INTENT = "intent";
    /**
     * intent name attribute
     */
    public static final String ATTR_NAME = "name";
    /**
     * intent uri attribute
     */
    public static final String ATTR_URI = "uri";
    /**
     * intent extras attribute
     */
    public static final String ATTR_EXTRAS = "extras";
    /**
     * web node
     */
    public static final String NODE_WEB = "web";
    /**
     * web href attribute
     */
    public static final String ATTR_HREF = "href";
    /**
     * chapi node
     */
    public static final String NODE_CHAPI = "chapi";
    private static final String LOG_TAG = "StoreParser";

    /** Stores, that is store items */
    private Vector<StoreItem> stores = null;

    /** Store item that is being parsed */
    private StoreItem item = null;

    /**
     * Create instance
     */
    public StoreParser() {
        // Create storage vector
        stores = new Vector<StoreItem>();
    }

    /**
     * Start element callback
     * 
     * @param name
     *            Element name
     * @param attributes
     *            Element attributes
     */
    public void startElement(String name, Attributes attributes) {

        // An intent is complete from its attributes alone, so it is stored at once. Chapi and web
        // items wait for their end tag, because their title is the element text.
        if (name.equals(NODE_INTENT)) {
            // New intent found
            item = new StoreItem();
            item.setName(getAttributeValue(attributes, ATTR_NAME));
            item.setUri(getAttributeValue(attributes, ATTR_URI));
            item.setExtras(getAttributeValue(attributes, ATTR_EXTRAS));
            item.setType("intent");
            stores.addElement(item);
            // Clearing the item keeps a stray chapi or web end tag from adding this intent a
            // second time.
            item = null;
        } else if (name.equals(NODE_CHAPI)) {
            // New chapi found
            item = new StoreItem();
            item.setName(getAttributeValue(attributes, ATTR_NAME));
            item.setUri(getAttributeValue(attributes, ATTR_URI));
            item.setExtras(getAttributeValue(attributes, ATTR_EXTRAS));
            item.setType("chapi");
        } else if (name.equals(NODE_WEB)) {
            // New web found
            item = new StoreItem();
            item.setName(getAttributeValue(attributes, ATTR_NAME));
            item.setHref(getAttributeValue(attributes, ATTR_HREF));
            item.setExtras(getAttributeValue(attributes, ATTR_EXTRAS));
            item.setType("web");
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
        // A web or chapi end tag needs its start tag to have come first, because that start tag
        // creates the item. End tags of other names, intent included, are ignored.
        if (name.equals(NODE_WEB)) {
            item.setTitle(fixStringFromXml(data));
            stores.addElement(item);
            item = null;
        } else if (name.equals(NODE_CHAPI)) {
            item.setTitle(fixStringFromXml(data));
            stores.addElement(item);
            item = null;
        }
    }

    /**
     * Get attribute value for element
     * 
     * @param attributes
     *            Attributes to search in
     * @param name
     *            Name to search for
     * @return The value, or empty string if not found
     */
    private String getAttributeValue(Attributes attributes, String name) {

        // A missing attribute, or no attributes at all, gives an empty string rather than null.
        // Setters fed from here never receive null.
        String value = "";

        if (attributes != null) {
            String attributeValue = attributes.getValue(name);

            if (attributeValue != null) {
                value = fixStringFromXml(attributeValue);
            }

        }
        return value;
    }

    /**
     * Get all retrieved stores
     * 
     * @return A vector with store items
     */
    public Vector getStores() {
        // The live list is returned, and every parsed item is appended to it, so callers see later
        // additions.
        return stores;
    }

    /**
     * Decode XML entities in a string.
     * 
     * @param aInput the string to fix
     * @return the fixed string
     */
    public String fixStringFromXml(final String aInput) {
        String result = aInput;

        if (result != null) {
            // &amp; is decoded after &gt; and &lt;. Otherwise "&amp;gt;" would turn into ">"
            // instead of "&gt;". Null input is returned as null.
            result = StringUtils.replace(result, "&gt;", ">");
            result = StringUtils.replace(result, "&lt;", "<");
            result = StringUtils.replace(result, "&amp;", "&");
            result = StringUtils.replace(result, "&quot;", "\"");
        }

        return result;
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
