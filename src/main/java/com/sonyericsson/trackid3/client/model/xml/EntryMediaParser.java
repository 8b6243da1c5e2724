package com.sonyericsson.trackid3.client.model.xml;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.ContentProviderItem;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import org.xml.sax.Attributes;

/**
 * Entry parser for 'media'.
 *
 */
public class EntryMediaParser {
    
    /**
     * Tag passed to ModelImpl.log for every message from this parser.
     */
    private static final String LOG_TAG = "EntryMediaParser";
    
    /**
     * Write log message.
     * @param msg The message.
     */
    protected static void log(final String msg) {
        // Only used for number parse failures in getDoubleValue.
        ModelImpl.log(LOG_TAG, msg);
    }
    
    /**
     * Feed element end.
     * @param mediaItem The MediaItem instance.
     * @param localName The local node name.
     * @param s The content inside the node (if available).
     */
    public static void endElement(final MediaItem mediaItem, 
            final String localName, final String s) {
        // Entities are decoded before the text is stored on the item.
        String str = FeedParser.fixStringFromXml(s);
        // Only "track", "rating" and "rank" create a missing TrackItem. The other branches need
        // one to exist already, otherwise they throw NullPointerException.
        if (localName.equals("track")) {
            if (mediaItem.getTrackItem() == null) {
                mediaItem.setTrackItem(new TrackItem());
            }
            mediaItem.getTrackItem().setTitle(str);
        } else if (localName.equals("artist")) {
            // Requires both a TrackItem and, if set earlier, the ArtistItem created by
            // startElement.
            if (mediaItem.getTrackItem().getArtistItem() == null) {
                mediaItem.getTrackItem().setArtistItem(new ArtistItem());
            }
            mediaItem.getTrackItem().getArtistItem().setTitle(str);
        } else if (localName.equals("album")) {
            if (mediaItem.getTrackItem().getAlbumItem() == null) {
                mediaItem.getTrackItem().setAlbumItem(new AlbumItem());
            }
            mediaItem.getTrackItem().getAlbumItem().setTitle(str);
        } else if (localName.equals("contentprovider")) {
            if (mediaItem.getTrackItem().getContentProviderItem() == null) {
                mediaItem.getTrackItem().setContentProviderItem(new ContentProviderItem());
            }
            mediaItem.getTrackItem().getContentProviderItem().setTitle(str);
        } else if (localName.equals("rating")) {
            // A missing or non-numeric rating becomes 0, and FeedSerializer then leaves the rating
            // out.
            if (mediaItem.getTrackItem() == null) {
                mediaItem.setTrackItem(new TrackItem());
            }
            mediaItem.getTrackItem().setUserRating(getIntValue(str));
        } else if (localName.equals("rank")) {
            if (mediaItem.getTrackItem() == null) {
                mediaItem.setTrackItem(new TrackItem());
            }
            mediaItem.getTrackItem().setRank(getIntValue(str));
        } else if (localName.equals("favorite")) {
            // Anything other than "true", in any case, is stored as false, including "1" and
            // "yes".
            mediaItem.getTrackItem().setFavorite(getBooleanValue(str));
        }
    }

    /**
     * Feed element start.
     * @param mediaItem The MediaItem instance.
     * @param localName The local node name.
     * @param attributes The attributes within the node (if available).
     */
    public static void startElement(final MediaItem mediaItem, 
            final String localName, final Attributes attributes) {
        
        // "item" needs a TrackItem already present on the MediaItem, because this branch does not
        // create one.
        if (localName.equals("item")) {
            // item special
            mediaItem.setId(attributes.getValue("id"));
            // The timestamp is kept as raw text and never parsed.
            mediaItem.getTrackItem().setTimestamp(attributes.getValue("timestamp"));
        } else if (localName.equals("track")) {
            if (mediaItem.getTrackItem() == null) {
                mediaItem.setTrackItem(new TrackItem());
            }
            mediaItem.getTrackItem().setId(attributes.getValue("id"));
            mediaItem.getTrackItem().setPublicId(attributes.getValue("publicid"));            
            mediaItem.getTrackItem().setTrackNo(attributes.getValue("trackNo"));
            mediaItem.getTrackItem().setCommunityRating(
                    getIntValue(attributes.getValue("rating")));

            // Spotify id from 'mbid', falling back to 'spotify'
            mediaItem.getTrackItem().setSpotifyID(attributes.getValue("mbid"));
            // A blank or whitespace-only mbid falls back to "spotify". For mbid=" " with no
            // spotify attribute, the id ends as "".
            if (mediaItem.getTrackItem().getSpotifyID() == null
                    || mediaItem.getTrackItem().getSpotifyID().trim().length() == 0) {
                mediaItem.getTrackItem().setSpotifyID(attributes.getValue("spotify"));
            }
            // After a "track" start the Spotify id is never null. It is serialized back out as the
            // mbid attribute.
            if (mediaItem.getTrackItem().getSpotifyID() == null) {
                // Never leave the Spotify id null; use an empty string instead.
                mediaItem.getTrackItem().setSpotifyID("");
            }
            mediaItem.getTrackItem().setPnid(attributes.getValue("pnid"));
            mediaItem.getTrackItem().setIsrc(attributes.getValue("isrc"));
        } else if (localName.equals("artist")) {
            if (mediaItem.getTrackItem().getArtistItem() == null) {
                mediaItem.getTrackItem().setArtistItem(new ArtistItem());
            }
            mediaItem.getTrackItem().getArtistItem().setId(attributes.getValue("id"));
        } else if (localName.equals("album")) {
            if (mediaItem.getTrackItem().getAlbumItem() == null) {
                mediaItem.getTrackItem().setAlbumItem(new AlbumItem());
            }
            mediaItem.getTrackItem().getAlbumItem().setId(attributes.getValue("id"));
            mediaItem.getTrackItem().getAlbumItem().setYear(attributes.getValue("year"));
            // Only the label, the text content and the coverart href are entity-decoded. The ids,
            // year and other attributes are stored as given.
            mediaItem.getTrackItem().getAlbumItem().setLabel(FeedParser.fixStringFromXml(
                    attributes.getValue("label")));            
        } else if (localName.equals("contentprovider")) {
            if (mediaItem.getTrackItem().getContentProviderItem() == null) {
                mediaItem.getTrackItem().setContentProviderItem(new ContentProviderItem());
            }
            mediaItem.getTrackItem().getContentProviderItem().setId(attributes.getValue("id"));
        } else if (localName.equals("coverart")) {
            // A later coverart element replaces the earlier one; only the last is kept.
            ArtworkItem artwork = new ArtworkItem();
            artwork.setId(attributes.getValue("id"));
            artwork.setSize(attributes.getValue("size"));
            artwork.setType(attributes.getValue("type"));
            artwork.setUrl(FeedParser.fixStringFromXml(attributes.getValue("href")));
            mediaItem.getTrackItem().setArtworkItem(artwork);
        } else if (localName.equals("location")) {
            // Either coordinate can be null if its attribute is missing or unparseable, so
            // consumers must test both.
            mediaItem.setLongitude(getDoubleValue(attributes.getValue("long")));
            mediaItem.setLatitude(getDoubleValue(attributes.getValue("lat")));
        }
    }
    
    /**
     * Utility method for parsing String to int.
     * @param str The String.
     * @return The parsed String or 0 if it fails.
     */
    public static int getIntValue(final String str) {
        // A null, empty or non-numeric string gives 0. A missing value and a real zero cannot be
        // told apart.
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }
    
    /**
     * Utility method for parsing String to boolean.
     * @param str The String.
     * @return The parsed String or false if it fails.
     */
    public static boolean getBooleanValue(final String str) {
        boolean value = false;
        try {
            // Matching is case-insensitive: "TRUE" gives true.
            if (str != null && str.equalsIgnoreCase("true")) {
                value = true;
            }
        } catch (Exception e) {
            //It doesn't matter, we just get false on every error
        }
        return value;
    }
    
    /**
     * Utility method for parsing String to a Double object.
     * @param str The String.
     * @return The parsed String or null.
     */
    public static Double getDoubleValue(final String str) {
        // Null, unlike 0.0, marks a missing or bad value. Each failure is logged.
        Double result = null;
        if (str != null) {
            try {
                result = Double.valueOf(str);
            } catch (NumberFormatException nfe) {
                log("String could not be parsed: " + str);
            }
        } else {
            log("String to be parsed is null!");
        }
        return result;
    }
}
