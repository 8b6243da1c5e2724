package com.sonyericsson.trackid3.client.model.xml.track;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import java.io.InputStream;

import org.xml.sax.Attributes;

/**
 * An XML parser used for parsing the XML-structure containing a track info.
 */
public class TrackInfoParser extends XmlHandler {

    private static final String START_TAG = "musicinfo";

    private static final String ITEM_TAG = "item";

    private static final String TRACK_TAG = "track";

    private static final String ARTIST_TAG = "artist";

    private static final String ALBUM_TAG = "album";

    private static final String COVER_ART_TAG = "coverart";

    private static final String ID_ATTRIBUTE = "id";

    private static final String PUBLIC_ID_ATTRIBUTE = "publicid";

    private static final String TYPE_ATTRIBUTE = "type";

    private static final String SIZE_ATTRIBUTE = "size";

    private static final String HREF_ATTRIBUTE = "href";

    private static final String SPOTIFY_ATTRIBUTE = "spotify";

    private static final String ISRC_ATTRIBUTE = "isrc";

    private static final String PLAYNOW_ATTRIBUTE = "pnid";

    private static final String YEAR_ATTRIBUTE = "year";

    private static final String LABEL_ATTRIBUTE = "label";

    private static final String TRACK_NUMBER_ATTRIBUTE = "trackNo";

    /**
     * Replaced whenever a musicinfo or item start tag is seen, so with several items only the last
     * one parsed is kept.
     */
    private TrackItem mTrackItem;

    // Used for parsing.
    private ArtistItem mArtistItem;

    private AlbumItem mAlbumItem;

    private ArtworkItem mArtworkItem;

    /**
     * Returns the {@link TrackItem} object created from a parsed XML.
     *
     * @return the <code>TrackItem</code> object which contains all information about the track,
     *         or <code>null</code> if no track was parsed.
     */
    public final TrackItem getTrackItem() {
        return mTrackItem;
    }

    /**
     * Parses an XML stored as an input stream.
     *
     * @param is the {@link InputStream} from which to read the data.
     */
    public void parseInput(final InputStream is) {
        // Cleared first so a parse that finds no musicinfo or item tag returns null instead of the
        // previous result.
        mTrackItem = null;
        parse(is);
    }

    /**
     * see {@link XmlHandler#startElement(String, Attributes)}.
     *
     * @param name the name for the tag found.
     * @param attributes the attributes for the tag found.
     */
    @Override
    protected void startElement(final String name, final Attributes attributes) {
        String id;
        String publicId;
        String trackNo;
        String isrc;
        String spotifyId;
        String pnid;
        // Both musicinfo and item start a fresh TrackItem; all later tags write into whichever one
        // was opened last.
        if (START_TAG.equals(name)) {
            mTrackItem = new TrackItem();
        } else if (ARTIST_TAG.equals(name)) {
            mArtistItem = new ArtistItem();

            id = StringUtils.trim(attributes.getValue(ID_ATTRIBUTE));

            mArtistItem.setId(id);
        } else if (ITEM_TAG.equals(name)) {
            mTrackItem = new TrackItem();
        } else if (TRACK_TAG.equals(name)) {
            // Track attributes need a TrackItem opened by an enclosing musicinfo or item tag.
            id = StringUtils.trim(attributes.getValue(ID_ATTRIBUTE));
            publicId = StringUtils.trim(attributes.getValue(PUBLIC_ID_ATTRIBUTE));
            trackNo = StringUtils.trim(attributes.getValue(TRACK_NUMBER_ATTRIBUTE));
            isrc = StringUtils.trim(attributes.getValue(ISRC_ATTRIBUTE));
            spotifyId = StringUtils.trim(attributes.getValue(SPOTIFY_ATTRIBUTE));
            pnid = StringUtils.trim(attributes.getValue(PLAYNOW_ATTRIBUTE));

            mTrackItem.setId(id);
            mTrackItem.setPublicId(publicId);
            mTrackItem.setTrackNo(trackNo);
            mTrackItem.setIsrc(isrc);
            mTrackItem.setSpotifyID(spotifyId);
            mTrackItem.setPnid(pnid);
        } else if (ALBUM_TAG.equals(name)) {
            String label;
            id = StringUtils.trim(attributes.getValue(ID_ATTRIBUTE));
            label = StringUtils.trim(attributes.getValue(LABEL_ATTRIBUTE));
            final String year = StringUtils.trim(attributes.getValue(YEAR_ATTRIBUTE));

            mAlbumItem = new AlbumItem();
            mAlbumItem.setId(id);
            mAlbumItem.setLabel(label);
            mAlbumItem.setYear(year);
        } else if (COVER_ART_TAG.equals(name)) {
            String type;
            String size;
            String href;
            type = StringUtils.trim(attributes.getValue(TYPE_ATTRIBUTE));
            size = StringUtils.trim(attributes.getValue(SIZE_ATTRIBUTE));
            id = StringUtils.trim(attributes.getValue(ID_ATTRIBUTE));
            href = StringUtils.trim(attributes.getValue(HREF_ATTRIBUTE));

            mArtworkItem = new ArtworkItem();
            mArtworkItem.setId(id);
            mArtworkItem.setSize(size);
            mArtworkItem.setType(type);
            mArtworkItem.setUrl(href);
        }
    }

    /**
     * see {@link XmlHandler#endElement(String, String)}.
     *
     * @param name the name for the tag found.
     * @param data the data for the tag found.
     */
    @Override
    protected void endElement(final String name, final String data) {
        // The artist is attached only at its end tag, once its text content is known to be the
        // title; each end tag relies on its own start tag and an open TrackItem.
        if (ARTIST_TAG.equals(name)) {
            mArtistItem.setTitle(StringUtils.trim(data));
            mTrackItem.setArtistItem(mArtistItem);
        } else if (ITEM_TAG.equals(name)) {
            // Nothing to do at the end of an item.
        } else if (TRACK_TAG.equals(name)) {
            mTrackItem.setTitle(StringUtils.trim(data));
        } else if (ALBUM_TAG.equals(name)) {
            // The album item is dropped after being attached, so each album end tag pairs only
            // with its own start tag.
            mAlbumItem.setTitle(StringUtils.trim(data));
            mTrackItem.setAlbumItem(mAlbumItem);
            mAlbumItem = null;
        } else if (COVER_ART_TAG.equals(name)) {
            // Coverart text content is ignored; only its attributes are used.
            mTrackItem.setArtworkItem(mArtworkItem);
            mArtworkItem = null;
        }
    }
}
