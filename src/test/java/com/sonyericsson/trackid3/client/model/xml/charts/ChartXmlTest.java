/*
 * Checks that ChartHandler turns an Atom chart feed into a Chart with ranked items, that an error
 * entry becomes an error chart, and that the XML the handler writes for its cache parses back into
 * an equal chart. FEED is built once from the entry helper, and each test parses it either through
 * parse or through a handler's own parseXml. The two cache tests feed getChartXmlStream straight
 * into parseXml on the same handler, so they pass only while the cache writer and the reader agree
 * on the format.
 */
package com.sonyericsson.trackid3.client.model.xml.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.charts.Chart;
import com.sonyericsson.trackid3.client.model.domain.charts.ChartItem;
import com.sonyericsson.trackid3.client.model.handler.charts.ChartHandler;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;

import java.io.ByteArrayInputStream;
import java.time.Instant;

import org.junit.Test;

public class ChartXmlTest {

    /**
     * Rank 2 is listed before rank 1, so the order asserted below shows that items keep document
     * order and are not sorted by rank. The escaped ampersand and angle brackets check that
     * entities in track and artist text are decoded.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:age=\"http://purl.org/atompub/age/1.0\">"
            + "<title>Top 2 - Sweden</title><id>chart-240-2</id><author><name>Charts</name><uri>http://h/</uri></author>"
            + "<updated>2024-05-01T00:00:00Z</updated><age:expires>2024-05-02T06:30:15Z</age:expires>"
            + "<link rel=\"self\" href=\"http://h/charts/mcc/240/tracks/top/2\"/>"
            + entry("e2", 2, "t2", "Second &amp; last", "A &lt;B&gt;", "")
            + entry("e1", 1, "t1", "First", "C", "<favorite>true</favorite><rating>5</rating>")
            + "</feed>";

    /**
     * Builds one entry whose ids follow from rank: rank 2 gives item id m2, isrc I2, spotify s2,
     * publicid pub2 and artist a2. The mbid is a single space, and the raw XML in more is placed
     * inside the item after rank. The first entry uses it for favorite and rating.
     */
    private static String entry(String id, int rank, String track, String title, String artist, String more) {
        return "<entry><title>" + id + "</title><id>" + id + "</id><category term=\"track\"/>"
                + "<content type=\"application/xml\"><item id=\"m" + rank + "\" timestamp=\"2024-05-01T10:00:00Z\">"
                + "<track id=\"" + track + "\" trackNo=\"1\" rating=\"3\" isrc=\"I" + rank + "\" mbid=\" \" spotify=\"s" + rank
                + "\" pnid=\"p\" publicid=\"pub" + rank + "\">" + title + "</track>"
                + "<artist id=\"a" + rank + "\">" + artist + "</artist><album id=\"al\" year=\"2001\" label=\"L &amp; M\">Album</album>"
                + "<contentprovider id=\"cp\">Provider</contentprovider>"
                + "<coverart id=\"c\" size=\"300\" type=\"image/jpeg\" href=\"http://h/c.jpg\"/>"
                + "<rank>" + rank + "</rank>" + more + "</item></content></entry>";
    }

    /**
     * The string goes in as UTF-8 bytes, matching the encoding the XML declaration states, because
     * the handler reads a byte stream rather than a string.
     */
    private static Chart parse(String xml) throws Exception {
        return new ChartHandler().parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void chartFeedGivesRankedItemsAndExpiry() throws Exception {
        Chart chart = parse(FEED);
        assertEquals("Top 2 - Sweden", chart.getTitle());
        assertEquals("http://h/charts/mcc/240/tracks/top/2", chart.getLinkSelf());
        assertNull(chart.getErrorCode());
        // ChartHelper keeps the chart until this time
        assertEquals(Instant.parse("2024-05-02T06:30:15Z").toEpochMilli(),
                FeedDateParser.parseDate(chart.getAgeExpires()));

        assertEquals(2, chart.getItems().size());
        // Index 0 is the rank 2 entry, because it comes first in FEED.
        ChartItem second = chart.getItems().get(0);
        assertEquals("e2", second.getItemId());
        // getItemId is the entry's id, while getId is the id attribute of the item inside the
        // content (m2 for rank 2).
        assertEquals("m2", second.getId());
        TrackItem track = second.getTrackItem();
        assertEquals(2, track.getRank());
        assertEquals("Second & last", track.getTitle());
        assertEquals("A <B>", track.getArtistItem().getTitle());
        assertEquals("L & M", track.getAlbumItem().getLabel());
        assertEquals("Provider", track.getContentProviderItem().getTitle());
        assertEquals("http://h/c.jpg", track.getArtworkItem().getUrl());
        // a blank mbid falls back to the spotify attribute
        assertEquals("s2", track.getSpotifyID());
        // The community rating comes from the track's rating attribute, which is 3 on every entry.
        // It is kept apart from the user rating element.
        assertEquals(3, track.getCommunityRating());

        TrackItem first = chart.getItems().get(1).getTrackItem();
        assertEquals(1, first.getRank());
        // Only the first entry carries the favorite and rating elements. So 5 is its user rating,
        // while its community rating is still the 3 from the track attribute.
        assertEquals(5, first.getUserRating());
        assertEquals(true, first.isFavorite());
    }

    @Test
    public void errorEntryBecomesAnErrorChart() throws Exception {
        Chart chart = parse("<entry xmlns=\"http://www.w3.org/2005/Atom\"><title>x</title>"
                + "<category term=\"error\" label=\"No chart for this country\"/></entry>");
        // The code 1006 does not appear in the XML. The handler supplies it for an entry whose
        // category term is error, and it takes the message from that category's label.
        assertEquals("1006", chart.getErrorCode());
        assertEquals("No chart for this country", chart.getErrorMsg());
        assertEquals(0, chart.getItems().size());
    }

    /** The chart cache: what ChartHandler writes it reads back unchanged. */
    @Test
    public void cachedChartReadsBackTheSame() throws Exception {
        ChartHandler handler = new ChartHandler();
        Chart chart = parse(FEED);
        Chart cached = handler.parseXml(handler.getChartXmlStream(chart));
        assertEquals(chart.getTitle(), cached.getTitle());
        assertEquals(chart.getAgeExpires(), cached.getAgeExpires());
        // The items are compared with List equals, so this checks only as much as ChartItem's own
        // equality compares.
        assertEquals(chart.getItems(), cached.getItems());
    }

    @Test
    public void cachedChartKeepsTheQueryOfItsLinks() throws Exception {
        ChartHandler handler = new ChartHandler();
        // Both replaced links gain a query with an escaped ampersand. After the round trip the
        // self link must still decode to a single & with both parameters, which needs the cache
        // writer to escape it again, or the cached XML would not parse.
        Chart chart = parse(FEED.replace("top/2\"", "top/2?page=1&amp;size=2\"").replace("c.jpg", "c.jpg?w=1&amp;h=2"));
        Chart cached = handler.parseXml(handler.getChartXmlStream(chart));
        assertEquals("http://h/charts/mcc/240/tracks/top/2?page=1&size=2", cached.getLinkSelf());
        assertEquals(chart.getItems(), cached.getItems());
    }
}
