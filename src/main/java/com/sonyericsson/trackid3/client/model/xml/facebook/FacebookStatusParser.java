package com.sonyericsson.trackid3.client.model.xml.facebook;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.facebook.FacebookStatusResponse;

import org.xml.sax.Attributes;

/**
 * Parses the Facebook status response.
 *
 */
public class FacebookStatusParser extends XmlHandler {

    // Tags

    private static final String TAG_FACEBOOK = "facebook";
    private static final String TAG_ALLOWED = "allowed";
    private static final String TAG_URL = "url";

    /**
     * Stays null until a facebook start element. An allowed or url element before it would call a
     * method on null.
     */
    private FacebookStatusResponse result = null;

    @Override
    protected void endElement(String tag, String data) {

        if (tag.equals(TAG_ALLOWED)) { // Check if the user is allowed to use the Facebook service

            // True only when the trimmed text is exactly "true", case-sensitive. "True" or "yes"
            // gives false.
            result.setAllowed(Boolean.TRUE.toString().equals(StringUtils.trim(data)));

        } else if (tag.equals(TAG_URL)) { // Get the URL that the user needs to go to in order to authorize

            result.setUrl(StringUtils.trim(data));
        }

    }

    @Override
    protected void startElement(String tag, Attributes attrs) {

        if (tag.equals(TAG_FACEBOOK)) {
            result = new FacebookStatusResponse();
        }
    }

    /**
     * Null when the response had no facebook element.
     */
    public FacebookStatusResponse getResponse() {
        return result;
    }

    /**
     * A shortcut for logging to this class.
     *
     * @param message Log message.
     */
    private void log(String message) {
        ModelImpl.log(FacebookStatusParser.class.getSimpleName(), message);
    }
}
