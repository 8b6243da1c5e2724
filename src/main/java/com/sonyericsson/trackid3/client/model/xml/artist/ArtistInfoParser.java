/*
 * Turns a music-info XML stream into an ArtistInfo holding the artist name, biography, artist
 * image, a list of top-track TrackItems and a discography of AlbumInfos with their TrackInfos. The
 * inherited parse calls startElement and endElement for each element, and the two boolean flags
 * record whether it is inside "toptracks" or "discography", because the same tags (artist, track,
 * album, coverart) are read differently in each section. Objects under construction are held in
 * fields: startElement creates them from attributes, and endElement adds the element text and
 * attaches them to their parent. A "musicinfo" element must open before any other handled tag,
 * since artistInfo is created there.
 */
package com.sonyericsson.trackid3.client.model.xml.artist;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.artist.AlbumInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * Parses the artist information feed into an {@link ArtistInfo}.
 */
public class ArtistInfoParser extends XmlHandler {

    private static final String START_TAG = "musicinfo";
    private static final String ARTIST_TAG = "artist";
    private static final String ALBUM_TAG = "album";
    private static final String TRACK_TAG = "track";
    private static final String COVER_ART_TAG = "coverart";
    private static final String TOP_TRACKS_TAG = "toptracks";
    private static final String DISCOGRAPHY_TAG = "discography";
    private static final String ITEM_TAG = "item";
    private static final String BIOGRAPHY_TAG = "biography";
    private static final String ARTIST_NAME_ATTRIBUTE = "name";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String SIZE_ATTRIBUTE = "size";
    private static final String ID_ATTRIBUTE = "id";
    private static final String HREF_ATTRIBUTE = "href";
    private static final String TRACK_NUMBER_ATTRIBUTE = "trackNo";
    private static final String YEAR_ATTRIBUTE = "year";
    private static final String LABEL_ATTRIBUTE = "label";
    private static final String SPOTIFY_ATTRIBUTE = "spotify";
    private static final String PUBLIC_ID_ATTRIBUTE = "publicid";
    private static final String PLAYNOW_ATTRIBUTE = "pnid";
    private static final String ISRC_ATTRIBUTE = "isrc";
    private static final String ARTIST_IMAGE_TAG = "artistimage";

    /**
     * Set by the opening discography and toptracks tags and cleared by their closing tags; they
     * choose the branch each shared tag takes, and when neither is set, track and album elements
     * are read but attached nowhere.
     */
    boolean parsingDiscography = false;
    boolean parsingTopTracks = false;

    /**
     * Objects being built between a start tag and its end tag; most are set back to null once
     * attached to their parent, so the next element starts from a fresh object.
     */
    private ArtistInfo artistInfo;
    private TrackInfo trackInfo;
    private ArtistItem artistItem;
    private TrackItem trackItem;
    private AlbumInfo albumInfo;
    private AlbumItem albumItem;
    private ArtworkItem artworkItem;
    private ArtworkItem artistImage;

    public final ArtistInfo getArtistInfo() {
        return artistInfo;
    }

    /**
     * Parses the given <code>InputStream</code> against this parser.
     *
     * @param is The source to parse
     */
    public void parseInput(InputStream is) {
        // Clearing first means getArtistInfo returns null when the stream contains no musicinfo
        // element.
        artistInfo = null;
        parse(is);
    }

    @Override
    protected void startElement(String name, Attributes attributes) {

        /**********************
         * <musicinfo>
         ***********************/
        if (START_TAG.equals(name)) {
            artistInfo = new ArtistInfo();
        }

        /**********************
         * <artist>
         ***********************/
        else if (ARTIST_TAG.equals(name)) {
            // Inside toptracks an artist element describes the current track's artist: its id
            // comes from the attribute here and its title from the element text at the closing
            // tag. Elsewhere the name attribute is taken as the main artist's name.
            if (parsingTopTracks) {
                String id = attributes.getValue(ID_ATTRIBUTE);
                id = StringUtils.trim(id);
                artistItem = new ArtistItem();
                artistItem.setId(id);
            } else {
                String artistName = attributes.getValue(ARTIST_NAME_ATTRIBUTE);
                artistName = StringUtils.trim(artistName);
                artistInfo.setArtistName(artistName);
            }
        }

        /**********************
         * <item>
         ***********************/
        else if (ITEM_TAG.equals(name)) {
            // An item element wraps one top track; the TrackItem is added to the artist's list at
            // the closing item tag.
            trackItem = new TrackItem();
        }

        /**********************
         * <track>
         ***********************/
        else if (TRACK_TAG.equals(name)) {
            String trackId = attributes.getValue(ID_ATTRIBUTE);
            trackId = StringUtils.trim(trackId);
            String trackNo = attributes.getValue(TRACK_NUMBER_ATTRIBUTE);
            trackNo = StringUtils.trim(trackNo);
            String publicId = attributes.getValue(PUBLIC_ID_ATTRIBUTE);
            publicId = StringUtils.trim(publicId);

            // Top-track tracks fill the TrackItem opened by the enclosing item, while discography
            // tracks start a new TrackInfo that copies its album title and artist name from the
            // current album and artist, so those elements must have been read first.
            if (parsingTopTracks) {
                String spotifyId = attributes.getValue(SPOTIFY_ATTRIBUTE);
                spotifyId = StringUtils.trim(spotifyId);

                String pnid = attributes.getValue(PLAYNOW_ATTRIBUTE);
                pnid = StringUtils.trim(pnid);

                String isrc = attributes.getValue(ISRC_ATTRIBUTE);
                isrc = StringUtils.trim(isrc);

                trackItem.setId(trackId);
                trackItem.setPublicId(publicId);
                trackItem.setTrackNo(trackNo);
                trackItem.setIsrc(isrc);
                trackItem.setSpotifyID(spotifyId);
                trackItem.setPnid(pnid);
            } else if (parsingDiscography) {
                trackInfo = new TrackInfo();
                trackInfo.setId(trackId);
                trackInfo.setTrackNo(trackNo);
                trackInfo.setAlbumTitle(albumInfo.getTitle());
                trackInfo.setArtistTitle(artistInfo.getArtistName());
            }

        }

        /**********************
         * <album>
         ***********************/
        else if (ALBUM_TAG.equals(name)) {
            String id = attributes.getValue(ID_ATTRIBUTE);
            id = StringUtils.trim(id);

            String label = attributes.getValue(LABEL_ATTRIBUTE);
            label = StringUtils.trim(label);

            String year = attributes.getValue(YEAR_ATTRIBUTE);
            year = StringUtils.trim(year);

            // In toptracks the album's title comes from the element text at its closing tag; in
            // the discography it comes from the name attribute, and the album then collects the
            // track elements that follow.
            if (parsingTopTracks) {
                albumItem = new AlbumItem();
                albumItem.setId(id);
                albumItem.setLabel(label);
                albumItem.setYear(year);
            } else if (parsingDiscography) {
                String albumName = attributes.getValue(NAME_ATTRIBUTE);
                albumName = StringUtils.trim(albumName);

                albumInfo = new AlbumInfo();
                albumInfo.setId(id);
                albumInfo.setTitle(albumName);
                albumInfo.setLabel(label);
                albumInfo.setYear(year);
            }

        }

        /**********************
         * <coverart>
         ***********************/
        else if (COVER_ART_TAG.equals(name)) {
            String type = attributes.getValue(TYPE_ATTRIBUTE);
            type = StringUtils.trim(type);

            String size = attributes.getValue(SIZE_ATTRIBUTE);
            size = StringUtils.trim(size);

            String id = attributes.getValue(ID_ATTRIBUTE);
            id = StringUtils.trim(id);

            String url = attributes.getValue(HREF_ATTRIBUTE);
            url = StringUtils.trim(url);

            // Coverart is read the same way in every section; its closing tag decides whether it
            // goes to the current top track or the current discography album.
            artworkItem = new ArtworkItem();
            artworkItem.setId(id);
            artworkItem.setSize(size);
            artworkItem.setType(type);
            artworkItem.setUrl(url);

        } else if (ARTIST_IMAGE_TAG.equals(name)) {
            String type = attributes.getValue(TYPE_ATTRIBUTE);
            type = StringUtils.trim(type);

            String size = attributes.getValue(SIZE_ATTRIBUTE);
            size = StringUtils.trim(size);

            String id = attributes.getValue(ID_ATTRIBUTE);
            id = StringUtils.trim(id);

            String url = attributes.getValue(HREF_ATTRIBUTE);
            url = StringUtils.trim(url);

            // The artist image uses the same four attributes and is stored on artistInfo at its
            // closing tag.
            artistImage = new ArtworkItem();
            artistImage.setId(id);
            artistImage.setSize(size);
            artistImage.setType(type);
            artistImage.setUrl(url);

        } else if (DISCOGRAPHY_TAG.equals(name)) {
            parsingDiscography = true;
        } else if (TOP_TRACKS_TAG.equals(name)) {
            parsingTopTracks = true;
        }
    }

    @Override
    protected void endElement(String name, String text) {

        /**********************
         * </biography>
         ***********************/
        if (BIOGRAPHY_TAG.equals(name)) {
            // Biography text is trimmed and stored whichever section it appears in.
            text = StringUtils.trim(text);
            artistInfo.setBiography(text);
        }

        /**********************
         * </artist>
         ***********************/
        else if (ARTIST_TAG.equals(name)) {
            // Outside toptracks the artist name was already taken from the attribute, so the
            // element text is not used.
            if (parsingTopTracks) {
                text = StringUtils.trim(text);
                artistItem.setTitle(text);
                trackItem.setArtistItem(artistItem);
            }
        }

        /**********************
         * </item>
         ***********************/
        else if (ITEM_TAG.equals(name)) {
            // Only top-track items are collected; trackItem is then cleared before the next item
            // element.
            if (parsingTopTracks) {
                artistInfo.addTopTrackItem(trackItem);
                trackItem = null;
            }
        }

        /**********************
         * </track>
         ***********************/
        else if (TRACK_TAG.equals(name)) {
            if (parsingTopTracks) {
                text = StringUtils.trim(text);
                trackItem.setTitle(text);
            } else if (parsingDiscography) {
                text = StringUtils.trim(text);
                trackInfo.setTitle(text);
                albumInfo.addTrack(trackInfo);
                trackInfo = null;
            }
        }

        /**********************
         * </album>
         ***********************/
        else if (ALBUM_TAG.equals(name)) {
            // For a top track the album text becomes the title and the album is set on the current
            // track; a discography album is added to the artist once all its tracks are read.
            if (parsingTopTracks) {
                text = StringUtils.trim(text);
                albumItem.setTitle(text);
                trackItem.setAlbumItem(albumItem);
                albumItem = null;
            } else if (parsingDiscography) {
                artistInfo.addToDiscogrphy(albumInfo);
                albumInfo = null;
            }
        }

        /**********************
         * </coverart>
         ***********************/
        else if (COVER_ART_TAG.equals(name)) {
            if (parsingTopTracks) {
                trackItem.setArtworkItem(artworkItem);
            } else if (parsingDiscography) {
                albumInfo.setArtworkItem(artworkItem);
            }
            // Cleared in every case, so coverart outside both sections is read and then dropped.
            artworkItem = null;
        } else if (ARTIST_IMAGE_TAG.equals(name)) {
            artistInfo.setArtistImage(artistImage);
            artistImage = null;
        }

        /**********************
         * </discography>
         ***********************/
        else if (DISCOGRAPHY_TAG.equals(name)) {
            parsingDiscography = false;
        }

        /**********************
         * </toptracks>
         ***********************/
        else if (TOP_TRACKS_TAG.equals(name)) {
            parsingTopTracks = false;
        }
    }
}
