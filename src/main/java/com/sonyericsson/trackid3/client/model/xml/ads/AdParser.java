/*
 * Builds one Ad from an advertisement XML stream: parseInput clears the last result and runs the
 * inherited parse, whose startElement creates the Ad on an "ad" element and whose endElement
 * stores the text of two child elements; getAd returns null when no "ad" element was read.
 */
package com.sonyericsson.trackid3.client.model.xml.ads;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.domain.ads.Ad;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * A parser for the advertisement information feed.
 */
public class AdParser extends XmlHandler {
    private static final String AD_BASE_TAG = "ad";
   
    /**
     * Matched as element names in endElement, with the element text used as the value.
     */
    private static final String AD_IMG_ATTR = "imageUrl";
    private static final String AD_CLK_ATTR = "clickUrl";
    private Ad ad;
    
    public void parseInput(InputStream xmlStream) {
        ad = null;
        parse(xmlStream);
    }
    
    public Ad getAd() {
        return ad;
    }
    
    @Override
    protected void startElement(String name, Attributes attr) {
        if (name.equals(AD_BASE_TAG)) {
            ad = new Ad();
        }
    }

    @Override
    protected void endElement(String name, String text) {
        if (name.equals(AD_IMG_ATTR)) {
            ad.setImageURL(text);
        } else if (name.equals(AD_CLK_ATTR)) {
            ad.setClickURL(text);
        }
    }
}
