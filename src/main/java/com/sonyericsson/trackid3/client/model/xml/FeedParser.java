package com.sonyericsson.trackid3.client.model.xml;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.domain.Feed;

import org.xml.sax.Attributes;

/**
 * Feed node parser.
 *
 */
public class FeedParser {

    /**
     * Feed element end.
     * @param feed The Feed instance.
     * @param localName The local node name.
     * @param s The content inside the node (if available).
     */
    public static void endElement(Feed feed, String localName, String s) {
        // Null content stays null through the decoding step.
        String str = fixStringFromXml(s);
        
        if (localName.equals("title")) {
            feed.setTitle(str);
        } else if (localName.equals("id")) {
            feed.setId(str);
        } else if (localName.equals("updated")) {
            feed.setUpdated(str);
        } else if (localName.equals("age:expires")
                || localName.equals("expires")) {
            // Accepts either spelling, depending on whether the SAX parser reports prefixed names
            // or bare local names.
            feed.setAgeExpires(str);
        } else if (localName.equals("name")) {
            // Matched by name only, so any "name" or "uri" element in the feed overwrites the
            // author fields.
            feed.setAuthorName(str);
        } else if (localName.equals("uri")) {
            feed.setAuthorUri(str);
        }                    
    }

    /**
     * Feed element start.
     * @param feed The Feed instance.
     * @param localName The local node name.
     * @param attributes The attributes within the node (if available).
     */
    public static void startElement(Feed feed, String localName,
            Attributes attributes) {
        if (localName.equals("link")) {
            String rel = attributes.getValue("rel");
            String href = attributes.getValue("href");
            // Every link must carry a rel attribute, otherwise this throws NullPointerException.
            // Rel values other than self, next and prev are ignored.
            if (rel.equalsIgnoreCase("self")) {
                feed.setLinkSelf(fixStringFromXml(href));
            } else if (rel.equalsIgnoreCase("next")) {
                feed.setLinkNext(fixStringFromXml(href));
            } else if (rel.equalsIgnoreCase("prev")) {
                feed.setLinkPrev(fixStringFromXml(href));
            }
        }
    }
    
    /**
     * Utility method for converting String from XML entities.
     * Currently it handles conversion for:
     * &gt;
     * &lt;
     * &amp;
     * &quot;
     * @param str The String in XML format.
     * @return The converted string.
     */
    public static String fixStringFromXml(final String str) {
        // Null gives null. Because &amp; is decoded after &gt; and &lt;, "&amp;lt;" becomes the
        // text "&lt;" rather than "<".
        String value = str;
        if (value != null) {
            value = StringUtils.replace(value, "&gt;", ">");
            value = StringUtils.replace(value, "&lt;", "<");
            value = StringUtils.replace(value, "&amp;", "&");
            value = StringUtils.replace(value, "&quot;", "\"");
        }
        return value;
    }
}
