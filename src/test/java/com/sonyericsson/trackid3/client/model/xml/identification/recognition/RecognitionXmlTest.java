/*
 * Tests both sides of recognition. RecognitionSerializer writes a request carrying the hello token
 * and either a clip or a fingerprint element with Base64 audio, and RecognitionParser reads a
 * reply into a MediaItem. request parses the serialized XML with the standard DOM parser so that
 * single attributes can be asserted. reply runs parse before getMediaItem. The reply tests cover
 * match, nomatch, silent and error statuses.
 */
package com.sonyericsson.trackid3.client.model.xml.identification.recognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.domain.identification.recognition.RecognitionItem;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecognitionXmlTest {

    /**
     * Only the token is set on the hello item; the serializer puts it on the root element as the
     * token attribute.
     */
    private static Document request(RecognitionItem recognition) throws Exception {
        ServiceHelloItem hello = new ServiceHelloItem();
        hello.setToken("t0k");
        String xml = new RecognitionSerializer().getRecognitionXml(hello, recognition);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static MediaItem reply(String xml) throws Exception {
        RecognitionParser parser = new RecognitionParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return parser.getMediaItem();
    }

    @Test
    public void clipAndFingerprintRequests() throws Exception {
        // i * 7 wraps past 127 into negative bytes, so the round trip covers the full byte range.
        // The 200 bytes give Base64 text long enough that it may be wrapped.
        byte[] audio = new byte[200];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) (i * 7);
        }
        // as RecognitionHandler.createRecognitionItem fills it
        RecognitionItem clip = new RecognitionItem();
        clip.setSource("microphone");
        clip.setCodec("audio/amr");
        clip.setType("clip");
        clip.setEncoder("AMR_NB");
        clip.setSeqNo("1");
        clip.setClipBuffer(audio);
        // The clip length is in milliseconds and appears as seconds: 6500 gives 6.5.
        clip.setClipLength(6500);
        clip.setBitrate("12.2");
        Document doc = request(clip);
        assertEquals("t0k", doc.getDocumentElement().getAttribute("token"));
        Element node = (Element) doc.getElementsByTagName("clip").item(0);
        assertEquals("6.5", node.getAttribute("seconds"));
        assertEquals("12.2", node.getAttribute("bitrate"));
        assertEquals("AMR_NB", node.getAttribute("encoder"));
        // The MIME decoder skips line separators, so the comparison holds whether or not the
        // serializer wraps its Base64 text.
        assertArrayEquals(audio, Base64.getMimeDecoder().decode(node.getTextContent()));
        // A clip request carries no fingerprint element, so the type alone selects which element
        // is written.
        assertEquals(0, doc.getElementsByTagName("fingerprint").getLength());

        // The fingerprint item sets only source, type and buffer; it needs no codec, encoder,
        // bitrate or length.
        RecognitionItem fingerprint = new RecognitionItem();
        fingerprint.setSource("microphone");
        fingerprint.setType("fingerprint");
        fingerprint.setClipBuffer("tone 440\n".getBytes("UTF-8"));
        node = (Element) request(fingerprint).getElementsByTagName("fingerprint").item(0);
        assertEquals("microphone", node.getAttribute("source"));
        // The trailing newline must survive, showing the bytes travel unchanged inside the Base64.
        assertEquals("tone 440\n", new String(Base64.getMimeDecoder().decode(node.getTextContent()), "UTF-8"));
    }

    @Test
    public void matchReplyFillsTheTrack() throws Exception {
        // The track title is padded with a newline and a tab that the parser trims away. The
        // item's timestamp attribute ends up on the track.
        MediaItem item = reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><recognitionResponse>"
                + "<match provider=\"p\" branding=\"b\"/>"
                + "<item id=\"m42\" timestamp=\"2024-05-01T12:00:00Z\">"
                + "<track id=\"t1\" publicid=\"pub1\" trackNo=\"3\" spotify=\"sp\" pnid=\"pn\" isrc=\"SE123\" rating=\"4\">\n\tSong\n</track>"
                + "<artist id=\"a1\">Simon &amp; Garfunkel</artist>"
                + "<album id=\"al1\" label=\"L\" year=\"1970\">Bridge</album>"
                + "<coverart id=\"c1\" size=\"300\" type=\"image/jpeg\" href=\"http://h/c1.jpg\"/>"
                + "</item></recognitionResponse>");
        // RecognitionManagerImpl compares the status by reference
        assertSame("match", item.getStatus());
        assertEquals("p", item.getProvider());
        assertEquals("b", item.getBranding());
        assertEquals("m42", item.getId());
        TrackItem track = item.getTrackItem();
        assertEquals("2024-05-01T12:00:00Z", track.getTimestamp());
        assertEquals("t1", track.getId());
        assertEquals("pub1", track.getPublicId());
        assertEquals("3", track.getTrackNo());
        assertEquals("sp", track.getSpotifyID());
        assertEquals("SE123", track.getIsrc());
        // The rating attribute is parsed to an int.
        assertEquals(4, track.getCommunityRating());
        assertEquals("Song", track.getTitle());
        assertEquals("a1", track.getArtistItem().getId());
        assertEquals("Simon & Garfunkel", track.getArtistItem().getTitle());
        assertEquals("Bridge", track.getAlbumItem().getTitle());
        assertEquals("1970", track.getAlbumItem().getYear());
        assertEquals("L", track.getAlbumItem().getLabel());
        assertEquals("http://h/c1.jpg", track.getArtworkItem().getUrl());
        assertEquals("300", track.getArtworkItem().getSize());
    }

    @Test
    public void noMatchSilentAndErrorReplies() throws Exception {
        // These replies use an arbitrary root element r, which shows that the status is found
        // whatever the root is called.
        MediaItem noMatch = reply("<r><nomatch provider=\"p\"/><message id=\"2001\">Try again</message></r>");
        assertSame("nomatch", noMatch.getStatus());
        assertEquals("2001", noMatch.getMessageId());
        assertEquals("Try again", noMatch.getMessage());

        MediaItem silent = reply("<r><silent/><message id=\"2002\">Too quiet</message></r>");
        assertSame("silent", silent.getStatus());
        assertEquals("Too quiet", silent.getMessage());

        MediaItem error = reply("<r><error id=\"3001\" description=\"Bad clip\"/></r>");
        assertSame("error", error.getStatus());
        assertEquals("3001", error.getErrorId());
        assertEquals("Bad clip", error.getErrorDescription());
        // An error reply has no item, so the id stays null.
        assertNull(error.getId());
    }
}
