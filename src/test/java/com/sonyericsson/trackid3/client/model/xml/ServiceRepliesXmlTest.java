/*
 * Parses the ad, Facebook status and user id replies from in-memory XML and checks the fields they
 * yield and what each parser returns on odd input. in() encodes the snippet as UTF-8 without
 * adding an XML declaration. The Facebook and user id parsers get a fresh instance for each input,
 * while the ad parser is reused across its three inputs.
 */
package com.sonyericsson.trackid3.client.model.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.trackid3.client.model.domain.ads.Ad;
import com.sonyericsson.trackid3.client.model.domain.facebook.FacebookStatusResponse;
import com.sonyericsson.trackid3.client.model.xml.ads.AdParser;
import com.sonyericsson.trackid3.client.model.xml.facebook.FacebookStatusParser;
import com.sonyericsson.trackid3.client.model.xml.history.UserIdParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

/** The ad, Facebook status and user id replies. */
public class ServiceRepliesXmlTest {

    private static InputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @Test
    public void ad() throws Exception {
        AdParser parser = new AdParser();
        parser.parseInput(in("<ad><imageUrl>http://h/images/ad/1.png</imageUrl><clickUrl>http://h/go</clickUrl></ad>"));
        Ad ad = parser.getAd();
        // Both URLs come back as URL objects and are compared through toString.
        assertEquals("http://h/images/ad/1.png", ad.getImageURL().toString());
        assertEquals("http://h/go", ad.getClickURL().toString());
        assertNull(ad.getError());

        parser.parseInput(in("<ad><imageUrl>nowhere</imageUrl></ad>"));
        // An imageUrl that does not form a URL gives AD_URL_FORMAT_ERROR, boxed as an Integer,
        // instead of an ad without an image.
        assertEquals(Integer.valueOf(Ad.AD_URL_FORMAT_ERROR), parser.getAd().getError());

        // A root other than ad makes getAd return null, not the ad from the previous parse.
        parser.parseInput(in("<none/>"));
        assertNull(parser.getAd());
    }

    @Test
    public void facebookStatus() throws Exception {
        FacebookStatusParser parser = new FacebookStatusParser();
        // The allowed value is trimmed, so " true " counts as true.
        parser.parse(in("<facebook><allowed> true </allowed><url>http://h/like/</url></facebook>"));
        FacebookStatusResponse status = parser.getResponse();
        assertTrue(status.isAllowed());
        assertEquals("http://h/like/", status.getUrl());

        parser = new FacebookStatusParser();
        parser.parse(in("<facebook><allowed>TRUE</allowed><url></url></facebook>"));
        // This reply differs by an upper-case TRUE and an empty url, and either way isAllowed is
        // false.
        assertFalse(parser.getResponse().isAllowed());
    }

    @Test
    public void userId() throws Exception {
        UserIdParser parser = new UserIdParser();
        parser.parse(in("<users><user id=\"u1\"/><user id=\"u7\"/></users>"));
        // With several user elements the last id wins, so u1 is replaced by u7.
        assertEquals("u7", parser.getUserId());

        parser = new UserIdParser();
        parser.parse(in("<user id=\"\"/>"));
        // An empty id attribute is kept as an empty string, while a reply with no user element
        // leaves the id null.
        assertEquals("", parser.getUserId());

        parser = new UserIdParser();
        parser.parse(in("<nobody/>"));
        assertNull(parser.getUserId());
    }
}
