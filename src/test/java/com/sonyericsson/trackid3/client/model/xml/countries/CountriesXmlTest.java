/*
 * Checks CountriesHandler against one countries feed. parseXml lists the countries in feed order,
 * drops an entry whose name repeats an earlier one, and round-trips through the cache stream.
 * parseStoresXml returns the stores of the operator whose mnc entries include the device's MNC.
 * setUp runs before each test to set up the device, including the SIM operator from Device.MCC and
 * Device.MNC that the store test depends on.
 */
package com.sonyericsson.trackid3.client.model.xml.countries;

import static org.junit.Assert.assertEquals;

import com.sonyericsson.mobile.hal.info.AndroidNetworkInfoManager;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.countries.Countries;
import com.sonyericsson.trackid3.client.model.domain.countries.CountryItem;
import com.sonyericsson.trackid3.client.model.handler.countries.CountriesHandler;

import device.Device;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountriesXmlTest {

    /**
     * Entry 999 repeats the name Sweden from 240, so it is the one that gets dropped. opA lists
     * Device.MNC among its mnc entries and opB lists only 02, and that difference decides which
     * stores come back.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:age=\"http://purl.org/atompub/age/1.0\">"
            + "<title>Countries</title><id>countries</id><updated>2024-05-01T00:00:00Z</updated>"
            + "<age:expires>2024-05-02T00:00:00Z</age:expires><link rel=\"self\" href=\"http://h/charts/countries\"/>"
            + "<entry><title>ALL</title><id>ALL</id><summary>World</summary></entry>"
            + "<entry><title>240</title><id>240</id><summary>Sweden</summary><operators>"
            + "<operator name=\"opA\"><parameters><entry mnc=\"08\"/><entry mnc=\"" + Device.MNC + "\"/></parameters><stores>"
            + "<web name=\"shopA\" href=\"http://shop/a\" extras=\"q={artist}+{track}&amp;isrc={isrc}\">Shop A</web>"
            + "<intent name=\"player\" uri=\"com.example.PLAY\" extras=\"artist={artist}\"/></stores></operator>"
            + "<operator name=\"opB\"><parameters><entry mnc=\"02\"/></parameters><stores>"
            + "<web name=\"shopB\" href=\"http://shop/b\" extras=\"\">Shop B</web></stores></operator>"
            + "</operators></entry>"
            + "<entry><title>999</title><id>999</id><summary>Sweden</summary></entry>"
            + "<entry><title>310</title><id>310</id><summary>A &amp; B Islands</summary></entry>"
            + "</feed>";

    private static ByteArrayInputStream in(String xml) throws Exception {
        return new ByteArrayInputStream(xml.getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // The manager is constructed only for its effect on setup; the reference is not kept.
        new AndroidNetworkInfoManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void countriesAreReadAndDuplicateNamesDropped() throws Exception {
        Countries countries = new CountriesHandler().parseXml(in(FEED), "240");
        Vector list = countries.getCountries();
        // Four entries, minus the duplicate-named 999, leave three in feed order: ALL, 240 and
        // 310.
        assertEquals(3, list.size());
        CountryItem world = (CountryItem) list.get(0);
        assertEquals("ALL", world.getCode());
        assertEquals("World", world.getName());
        assertEquals("240", ((CountryItem) list.get(1)).getId());
        // The escaped ampersand in the summary comes back as a plain &.
        assertEquals("A & B Islands", ((CountryItem) list.get(2)).getName());
        assertEquals("2024-05-02T00:00:00Z", countries.getAgeExpires());

        // the countries cache reads back what it wrote
        CountriesHandler handler = new CountriesHandler();
        Countries cached = handler.parseXml(handler.getCountriesXmlStream(countries), "240");
        // Countries equality must hold across the cache write and read. The expiry is compared
        // separately, after it.
        assertEquals(countries, cached);
        assertEquals(countries.getAgeExpires(), cached.getAgeExpires());
    }

    @Test
    public void storesAreThoseOfTheOperatorsOfTheSimMnc() throws Exception {
        // Only the stream is passed in; the operator is matched against the device's MNC. opA
        // lists it, so both of opA's stores return in document order and opB's shopB does not.
        Vector stores = new CountriesHandler().parseStoresXml(in(FEED));
        assertEquals(2, stores.size());
        StoreItem web = (StoreItem) stores.get(0);
        assertEquals("shopA", web.getName());
        assertEquals("web", web.getType());
        assertEquals("http://shop/a", web.getHref());
        // Entities in extras are decoded, and the placeholders in braces are kept as written.
        assertEquals("q={artist}+{track}&isrc={isrc}", web.getExtras());
        assertEquals("Shop A", web.getTitle());
        StoreItem intent = (StoreItem) stores.get(1);
        assertEquals("intent", intent.getType());
        assertEquals("com.example.PLAY", intent.getUri());
    }
}
