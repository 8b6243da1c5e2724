package com.sonyericsson.trackid3.client.model.xml.history;

import com.sonyericsson.mobile.xml.XmlHandler;

import org.xml.sax.Attributes;

/**
 *
 * parse user id from user id xml string.
 */
public class UserIdParser extends XmlHandler {

    /** user tag. **/
    public static final String TAG_USER = "user";

    /** id attribute for user tag. **/
    public static final String TAG_USER_ATTR_ID = "id";

    /** user id. **/
    private String userId = null;

    /**
     * Not used.
     */
    @Override
    protected void endElement(String name, String data) {
    }

    /**
     * Parse user id.
     */
    @Override
    protected void startElement(String tag, Attributes attrs) {
        if (tag.equals(TAG_USER)) {
            // If there are several user elements, the last one wins. The result is null when no
            // user element or no id attribute was seen.
            userId = attrs.getValue(TAG_USER_ATTR_ID);
        }
    }

    /**
     * @return user id.
     */
    public String getUserId() {
        return userId;
    }
}
