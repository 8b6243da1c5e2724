package com.sonyericsson.trackid3.client.model.xml.config;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.domain.config.ConfigItem;

import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Config file parser.
 *
 */
public class ConfigurationParser extends XmlHandler {

    private static final String TAG_CONFIG = "config";

    private static final String ATTR_CLIENT_ID = "clientId";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_URL = "url";
    private static final String ATTR_METHOD = "method";

    /** A collection used to temporarily store the configuration items. */
    private Vector items = null;

    /**
     * Class constructor.
     */
    public ConfigurationParser() {
        super();
        // Items build up on this Vector. Parsing twice with the same instance appends to the
        // earlier results.
        items = new Vector();
    }

    /**
     * Parse the configuration file.
     *
     * @param fileName Path of the config file.
     * @return Vector containg the extracted configuration items.
     */
    public Vector parse(String fileName) {
        // Class.getResourceAsStream resolves a name without a leading "/" relative to this class's
        // package.
        parse(this.getClass().getResourceAsStream(fileName));
        return items;
    }

    /**
     * Not used.
     */
    @Override
    protected void endElement(String tag, String data) {
        // Nothing to do
    }

    /**
     * Accesses the tag attributes.
     *
     * @param tag the element's tag name.
     * @param attributes the element's attribute list.
     */
    @Override
    protected void startElement(String tag, Attributes attributes) {

        // Only config elements create items. All other elements are ignored.
        if (tag.equals(TAG_CONFIG)) {
            ConfigItem item = new ConfigItem();
            item.setClientId(attributes.getValue(ATTR_CLIENT_ID));
            item.setName(attributes.getValue(ATTR_NAME));
            item.setUrl(attributes.getValue(ATTR_URL));
             // The method attribute must be present; Attributes.getValue returns null when it is
             // absent. Any value other than GET, in any case, becomes POST: "get" gives GET, "put"
             // gives POST.
             if (attributes.getValue(ATTR_METHOD).equalsIgnoreCase("GET")) {
                 item.setMethod("GET");
             } else {
                 item.setMethod("POST");
             }
            items.addElement(item);
        }
    }
}
