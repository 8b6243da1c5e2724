package com.sonyericsson.trackid3.client.model.xml.stores;

import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;

import java.util.Vector;

/**
 * Serializer class for stores
 */
public class StoreSerializer {

    /**
     * Get XML for stores
     * 
     * @param storeItems
     *            List of StoreItem
     * @return xml representation of the stores as String
     */
    public static String getStoresXml(final Vector storeItems) {
        // Builds a document with one operator, whose entry carries the current platform mnc.
        // OperatorParser on the same network will therefore read these stores back.
        StringBuffer xml = new StringBuffer();

        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        xml.append("<entry>");
        xml.append("<operators>");
        xml.append("<operator>");
        xml.append("<parameters>");
        xml.append("<entry ");
        // The mnc is written as it is, without entity encoding.
        xml.append("mnc=" + "\"" + getMnc() + "\"" + " />");
        xml.append("</parameters>");
        xml.append("<stores>");
        
        // Every element must be a StoreItem, or the cast fails. An empty vector gives an empty
        // stores element.
        for (int i = 0; i < storeItems.size(); i++) {
            xml.append(getStoreXml((StoreItem) storeItems.elementAt(i)));
        }

        xml.append("</stores>");
        xml.append("</operator>");
        xml.append("</operators>");
        xml.append("</entry>");


        // Return as string
        return xml.toString();
    }

    /**
     * Get XML for one store
     * 
     * @param item
     *            the StoreItem
     * @return xml representation of the store as String
     */
    private static String getStoreXml(final StoreItem item) {
        StringBuffer xml = new StringBuffer();

        // The type is compared by reference. Only a type set from the literal "web", as
        // StoreParser does, takes this branch. An equal string built at runtime falls through to
        // chapi.
        if (item.getType() == "web") {
            // This is a web item
            xml.append("<" + StoreParser.NODE_WEB + " ");
            xml.append(StoreParser.ATTR_NAME + "=" + "\"" + fixStringForXml(item.getName()) + "\" ");
            xml.append(StoreParser.ATTR_HREF + "=" + "\"" + fixStringForXml(item.getHref()) + "\" ");
            xml.append(StoreParser.ATTR_EXTRAS + "=" + "\"" + fixStringForXml(item.getExtras()) + "\"");
            xml.append(">" + fixStringForXml(item.getTitle()) + "</" + StoreParser.NODE_WEB + ">");
        } else {
            // Any other item is written as a chapi item
            xml.append("<" + StoreParser.NODE_CHAPI + " ");
            // Intent items go through this branch too, keeping their uri. When parsed back they
            // come out with type "chapi".
            xml.append(StoreParser.ATTR_NAME + "=" + "\"" + fixStringForXml(item.getName()) + "\" ");
            xml.append(StoreParser.ATTR_URI + "=" + "\"" + fixStringForXml(item.getUri()) + "\" ");
            xml.append(StoreParser.ATTR_EXTRAS + "=" + "\"" + fixStringForXml(item.getExtras()) + "\"");
            xml.append(">" + fixStringForXml(item.getTitle()) + "</" + StoreParser.NODE_CHAPI + ">");
        }
        // Return as string
        return xml.toString();
    }

    /**
     * @return the mnc
     */
    private static String getMnc() {
        return AbstractNetworkInfoManager.getInfoManager().getMnc();
    }

    /**
     * Encode XML special characters in a string.
     * 
     * @param aInput
     *            the string to fix
     * @return the fixed string
     */
    private static String fixStringForXml(final String aInput) {
        // Null input is returned as null.
        String result = aInput;
        if (result != null) {
            result = StringUtils.replace(result, "&", "&amp;");
            result = StringUtils.replace(result, ">", "&gt;");
            result = StringUtils.replace(result, "<", "&lt;");
            result = StringUtils.replace(result, "\"", "&quot;");
        }
        return result;
    }
}
