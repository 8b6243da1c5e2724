/*
 * Feeds hand-written XML to ArtistInfoParser, TrackInfoParser and TourInfoParser and checks the
 * domain objects they build, as the info screens use them. in() prefixes each snippet with a UTF-8
 * XML declaration and returns its bytes as a stream. Each parser is reused for a second parse
 * whose input has another root element or holds bad values, which shows that the result of the
 * first parse is replaced, by null or by an error list, rather than kept.
 */
package com.sonyericsson.trackid3.client.model.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.artist.AlbumInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEventsResponse;
import com.sonyericsson.trackid3.client.model.domain.tour.TourInfoError;
import com.sonyericsson.trackid3.client.model.xml.artist.ArtistInfoParser;
import com.sonyericsson.trackid3.client.model.xml.tour.TourInfoParser;
import com.sonyericsson.trackid3.client.model.xml.track.TrackInfoParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Instant;

import org.junit.Test;

/** Artist info, track info and tour events, as the info screens ask for them. */
public class MusicInfoXmlTest {

    private static InputStream in(String xml) throws Exception {
        // The declaration names UTF-8, and getBytes uses the same charset, so the encoding the
        // parser reads matches the bytes it gets.
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
    }

    @Test
    public void artistInfoWithTopTracksAndDiscography() throws Exception {
        ArtistInfoParser parser = new ArtistInfoParser();
        // The artist name attribute and the biography text both carry spaces at their ends, which
        // the parser trims.
        parser.parseInput(in("<musicinfo><artist name=\" The Band \"/><biography> Formed in 1999. </biography>"
                + "<artistimage id=\"i1\" size=\"200\" type=\"image/jpeg\" href=\"http://h/images/artist/i1.jpg\"/>"
                + "<toptracks><item><track id=\"t1\" trackNo=\"2\" publicid=\"pub1\" spotify=\"sp1\" pnid=\"pn1\" isrc=\"I1\">Hit</track>"
                + "<artist id=\"a1\">The Band</artist><album id=\"al1\" label=\"L\" year=\"2001\">First</album>"
                + "<coverart id=\"c1\" size=\"300\" type=\"image/jpeg\" href=\"http://h/c1.jpg\"/></item>"
                + "<item><track id=\"t2\">Other</track><artist id=\"a1\">The Band</artist></item></toptracks>"
                + "<discography><album id=\"al1\" name=\"First\" label=\"L\" year=\"2001\">"
                + "<coverart id=\"c1\" size=\"300\" type=\"image/jpeg\" href=\"http://h/c1.jpg\"/>"
                + "<track id=\"t1\" trackNo=\"1\">Opener</track><track id=\"t3\" trackNo=\"2\">Hit</track></album>"
                + "<album id=\"al2\" name=\"Second\" year=\"2005\"><track id=\"t9\" trackNo=\"1\">Late</track></album>"
                + "</discography></musicinfo>"));
        ArtistInfo info = parser.getArtistInfo();
        assertEquals("The Band", info.getArtistName());
        assertEquals("Formed in 1999.", info.getBiography());
        assertEquals("http://h/images/artist/i1.jpg", info.getArtistImage().getUrl());

        // Each top-track item becomes a TrackItem with its artist, album and cover art attached;
        // the second item has only a track and an artist.
        assertEquals(2, info.getTopTracks().size());
        TrackItem top = (TrackItem) info.getTopTracks().get(0);
        assertEquals("Hit", top.getTitle());
        assertEquals("pub1", top.getPublicId());
        assertEquals("sp1", top.getSpotifyID());
        assertEquals("The Band", top.getArtistItem().getTitle());
        assertEquals("First", top.getAlbumItem().getTitle());
        assertEquals("2001", top.getAlbumItem().getYear());
        assertEquals("http://h/c1.jpg", top.getArtworkItem().getUrl());
        assertEquals("Other", ((TrackItem) info.getTopTracks().get(1)).getTitle());

        assertEquals(2, info.getDiscography().size());
        // Discography albums become AlbumInfo objects with their own cover art and track list;
        // trackNo stays a string.
        AlbumInfo album = (AlbumInfo) info.getDiscography().get(0);
        assertEquals("First", album.getTitle());
        assertEquals("http://h/c1.jpg", album.getArtworkItem().getUrl());
        assertEquals(2, album.getTrackList().size());
        TrackInfo opener = (TrackInfo) album.getTrackList().get(0);
        assertEquals("Opener", opener.getTitle());
        assertEquals("1", opener.getTrackNo());
        // a discography track names its album and artist, for the track info request
        assertEquals("First", opener.getAlbumTitle());
        assertEquals("The Band", opener.getArtistTitle());
        // The second album has no label or cover art, and its track still gets the album title.
        assertEquals("Second", ((TrackInfo) ((AlbumInfo) info.getDiscography().get(1)).getTrackList().get(0)).getAlbumTitle());

        // With a root other than musicinfo, the parser yields null, not the artist from the
        // previous parse.
        parser.parseInput(in("<other/>"));
        assertNull(parser.getArtistInfo());
    }

    @Test
    public void trackInfo() throws Exception {
        TrackInfoParser parser = new TrackInfoParser();
        // The track title has spaces at both ends and comes back trimmed.
        parser.parseInput(in("<musicinfo><item><track id=\"t3\" publicid=\"pub3\" trackNo=\"2\" isrc=\"I3\" spotify=\"sp3\" pnid=\"pn3\"> Hit </track>"
                + "<artist id=\"a1\">The Band</artist><album id=\"al1\" label=\"L\" year=\"2001\">First</album>"
                + "<coverart id=\"c1\" size=\"300\" type=\"image/jpeg\" href=\"http://h/c1.jpg\"/></item></musicinfo>"));
        TrackItem track = parser.getTrackItem();
        assertEquals("Hit", track.getTitle());
        assertEquals("t3", track.getId());
        assertEquals("pub3", track.getPublicId());
        assertEquals("I3", track.getIsrc());
        assertEquals("The Band", track.getArtistItem().getTitle());
        assertEquals("al1", track.getAlbumItem().getId());
        assertEquals("L", track.getAlbumItem().getLabel());
        // The cover art size stays the string "300".
        assertEquals("300", track.getArtworkItem().getSize());

        parser.parseInput(in("<error/>"));
        // An error root leaves no track item, not the one from the previous parse.
        assertNull(parser.getTrackItem());
    }

    @Test
    public void tourEvents() throws Exception {
        TourInfoParser parser = new TourInfoParser();
        parser.parseInput(in("<events><event><artists><artist>The Band</artist><artist>Guest</artist></artists>"
                + "<event_date>2024-06-07</event_date><event_time>20:05</event_time>"
                + "<venue_name>Arena</venue_name><venue_city>Stockholm</venue_city><venue_country>SE</venue_country>"
                + "<venue_lat>59.3</venue_lat><venue_lon>18.05</venue_lon><tourInfoProvider>1</tourInfoProvider>"
                + "<ticket_status>available</ticket_status><ticket_link>http://tickets/1</ticket_link></event>"
                + "<event><artists><artist>The Band</artist></artists><event_date>2024-07-01</event_date>"
                + "<event_time>09:00</event_time><ticket_status>unavailable</ticket_status></event></events>"));
        TourEventsResponse response = parser.getTourInfo();
        // A reply without errors leaves getError null rather than an empty list.
        assertNull(response.getError());
        assertEquals(2, response.getResult().size());
        TourEvent first = (TourEvent) response.getResult().get(0);
        assertArrayEquals(new String[] {"The Band", "Guest"}, first.getArtists());
        // The event_date and event_time elements combine into one calendar time equal to the UTC
        // instant; both sides are divided by 60000 to compare whole minutes since the epoch, so
        // seconds and milliseconds do not count.
        assertEquals(Instant.parse("2024-06-07T20:05:00Z").toEpochMilli() / 60000,
                first.getEventDate().getTimeInMillis() / 60000);
        assertEquals("Arena", first.getVenueName());
        assertEquals("Stockholm", first.getVenueCity());
        assertEquals("SE", first.getVenueCountry());
        // A delta of 0 requires the coordinates to parse exactly as written.
        assertEquals(59.3, first.getVenueLatitude(), 0);
        assertEquals(18.05, first.getVenueLongitude(), 0);
        assertEquals(1, first.getTourInfoProviderId());
        assertEquals("http://tickets/1", first.getTicketLink().toString());
        assertTrue(first.haveValidTicketLink());
        TourEvent second = (TourEvent) response.getResult().get(1);
        assertEquals(Instant.parse("2024-07-01T09:00:00Z").toEpochMilli() / 60000,
                second.getEventDate().getTimeInMillis() / 60000);
        // The second event has no ticket_link, so it has no valid link.
        assertFalse(second.haveValidTicketLink());

        // A non-numeric latitude and a malformed ticket link each add one error, and the latitude
        // error comes first.
        parser.parseInput(in("<events><event><artists><artist>X</artist></artists><venue_lat>north</venue_lat>"
                + "<ticket_link>not a url</ticket_link></event></events>"));
        assertEquals(2, parser.getTourInfo().getError().size());
        assertEquals(TourInfoError.TOUNRINFORESP_XML_PARSE_LATITUDE_ERROR, parser.getTourInfo().getError().get(0));
    }
}
