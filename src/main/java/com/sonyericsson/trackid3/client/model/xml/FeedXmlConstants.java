package com.sonyericsson.trackid3.client.model.xml;

/**
 * Contains feed xml tag name constants.
 */
public class FeedXmlConstants {
    // Feed xml header constants

    /**
     * Represents the XML header of the feed file.
     */
    public static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Represents the attribute name 'xmlns' of the "feed" tag.
     */
    public static final String XMLNS_ATTR_NAME = "xmlns";

    /**
     * Represents the attribute value 'http://www.w3.org/2005/Atom' of the "feed" tag.
     */
    public static final String XMLNS_ATTR_VALUE = "http://www.w3.org/2005/Atom";

    /**
     * Represents the attribute name 'xmlns:age' of the "feed" tag.
     */
    public static final String XMLNS_AGE_ATTR_NAME = "xmlns:age";

    /**
     * Represents the attribute value 'http://purl.org/atompub/age/1.0' of the "feed" tag.
     */
    public static final String XMLNS_AGE_ATTR_VALUE = "http://purl.org/atompub/age/1.0";

    // Feed xml node tags

    /**
     * Represents the "feed" node name.
     */
    public static final String FEED_NODE_FEED = "feed";

    /**
     * Represents the "id" node name.
     */
    public static final String FEED_NODE_ID = "id";

    /**
     * Represents the "title" node name.
     */
    public static final String FEED_NODE_TITLE = "title";

    /**
     * Represents the "entry" node name.
     */
    public static final String FEED_NODE_ENTRY = "entry";

    /**
     * Represents the "updated" node name.
     */
    public static final String FEED_NODE_UPDATED = "updated";

    /**
     * Represents the "age:expires" node name.
     */
    public static final String FEED_NODE_AGE_EXPIRES = "age:expires";

    /**
     * Represents the "link" node name.
     */
    public static final String FEED_NODE_LINK = "link";

    /**
     * Represents the "rel" attribute name of the "link" tag.
     */
    public static final String FEED_NODE_LINK_ATTR_REL = "rel";

    /**
     * Represents the "rel" attribute value 'self' of the "link" tag.
     */
    public static final String FEED_NODE_LINK_ATTR_REL_VALUE_SELF = "self";

    /**
     * Represents the "rel" attribute value 'next' of the "link" tag.
     */
    public static final String FEED_NODE_LINK_ATTR_REL_VALUE_NEXT = "next";

    /**
     * Represents the "rel" attribute value 'prev' of the "link" tag.
     */
    public static final String FEED_NODE_LINK_ATTR_REL_VALUE_PREV = "prev";

    /**
     * Represents the "href" attribute name of the "link" tag.
     */
    public static final String FEED_NODE_LINK_ATTR_HREF = "href";

    /**
     * Represents the "author" node name.
     */
    public static final String FEED_NODE_AUTHOR = "author";

    /**
     * Represents the "name" sub-node name of the "author" node.
     */
    public static final String FEED_NODE_AUTHOR_SUBNODE_NAME = "name";

    /**
     * Represents the "uri" sub-node name of the "author" node.
     */
    public static final String FEED_NODE_AUTHOR_SUBNODE_URI = "uri";

    /**
     * Represents the "category" node name.
     */
    public static final String FEED_NODE_CATEGORY = "category";

    /**
     * Represents the "label" attribute name of the "category" node.
     */
    public static final String FEED_NODE_CATEGORY_ATTR_LABEL = "label";

    /**
     * Represents the "expires" node name.
     */
    public static final String FEED_NODE_EXPIRES = "expires";

    /**
     * Represents the "operators" node name.
     */
    public static final String FEED_NODE_OPERATORS = "operators";

    // Entry xml node tags

    /**
     * Represents the "id" node name.
     */
    public static final String ENTRY_NODE_ID = "id";

    /**
     * Represents the "rating" node name.
     */
    public static final String ENTRY_NODE_RATING = "rating";

    /**
     * Represents the "rank" node name.
     */
    public static final String ENTRY_NODE_RANK = "rank";

    /**
     * Represents the "item" node name.
     */
    public static final String ENTRY_NODE_ITEM = "item";

    /**
     * Represents the "id" attribute name of the "item" tag.
     */
    public static final String ENTRY_NODE_ITEM_ATTR_ID = "id";

    /**
     * Represents the "timestamp" attribute name of the "item" tag.
     */
    public static final String ENTRY_NODE_ITEM_ATTR_TIMESTAMP = "timestamp";

    /**
     * Represents the "location" node name.
     */
    public static final String ENTRY_NODE_LOCATION = "location";

    /**
     * Represents the "lat" attribute name of the "location" tag.
     */
    public static final String ENTRY_NODE_LOCATION_ATTR_LAT = "lat";

    /**
     * Represents the "long" attribute name of the "location" tag.
     */
    public static final String ENTRY_NODE_LOCATION_ATTR_LONG = "long";

    /**
     * Represents the "favorite" node name.
     */
    public static final String ENTRY_NODE_FAVORITE = "favorite";

    /**
     * Represents the "category" node name.
     */
    public static final String ENTRY_NODE_CATEGORY = "category";

    /**
     * Represents the "term" attribute name of the "category" tag.
     */
    public static final String ENTRY_NODE_CATEGORY_ATTR_TERM = "term";

    /**
     * Represents the "track" attribute value of the "category" tag.
     */
    public static final String ENTRY_NODE_CATEGORY_ATTR_TERM_VALUE_TRACK = "track";

    /**
     * Represents the "coverart" node name.
     */
    public static final String ENTRY_NODE_ARTWORK = "coverart";

    /**
     * Represents the "id" attribute name of the "coverart" tag.
     */
    public static final String ENTRY_NODE_ARTWORK_ATTR_ID = "id";

    /**
     * Represents the "size" attribute name of the "coverart" tag.
     */
    public static final String ENTRY_NODE_ARTWORK_ATTR_SIZE = "size";

    /**
     * Represents the "type" attribute name of the "coverart" tag.
     */
    public static final String ENTRY_NODE_ARTWORK_ATTR_TYPE = "type";

    /**
     * Represents the "href" attribute name of the "coverart" tag.
     */
    public static final String ENTRY_NODE_ARTWORK_ATTR_URL = "href";

    /**
     * Represents the "content" node name.
     */
    public static final String ENTRY_NODE_CONTENT = "content";

    /**
     * Represents the "type" attribute name of the "content" tag.
     */
    public static final String ENTRY_NODE_CONTENT_ATTR_TYPE = "type";

    /**
     * Represents the "type" attribute value of the "content" tag.
     */
    public static final String ENTRY_NODE_CONTENT_ATTR_TERM_VALUE = "application/xml";

    /**
     * Represents the "contentprovider" node name.
     */
    public static final String ENTRY_NODE_CONTENT_PROVIDER = "contentprovider";

    /**
     * Represents the "id" attribute name of the "contentprovider" tag.
     */
    public static final String ENTRY_NODE_CONTENT_PROVIDER_ATTR_ID = "id";

    /**
     * Represents the "track" node name.
     */
    public static final String ENTRY_NODE_TRACK = "track";

    /**
     * Represents the "id" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_ID = "id";

    /**
     * Represents the "isrc" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_ISRC = "isrc";

    /**
     * Represents the "spotify" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_SPOTIFY_ID = "spotify";

    /**
     * Represents the "rating" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_RATING = "rating";

    /**
     * Represents the "publicid" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_PUBLIC_ID = "publicid";

    /**
     * Represents the "mbid" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_MBID = "mbid";

    /**
     * Represents the "pnid" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_PNID = "pnid";

    /**
     * Represents the "trackNo" attribute name of the "track" tag.
     */
    public static final String ENTRY_NODE_TRACK_ATTR_TRACK_NO = "trackNo";

    /**
     * Represents the "album" node name.
     */
    public static final String ENTRY_NODE_ALBUM = "album";

    /**
     * Represents the "id" attribute name of the "album" tag.
     */
    public static final String ENTRY_NODE_ALBUM_ATTR_ID = "id";

    /**
     * Represents the "label" attribute name of the "album" tag.
     */
    public static final String ENTRY_NODE_ALBUM_ATTR_LABEL = "label";

    /**
     * Represents the "year" attribute name of the "album" tag.
     */
    public static final String ENTRY_NODE_ALBUM_ATTR_YEAR = "year";

    /**
     * Represents the "summary" node name.
     */
    public static final String ENTRY_NODE_SUMMARY = "summary";

    /**
     * Represents the "artist" node name.
     */
    public static final String ENTRY_NODE_ARTIST = "artist";

    /**
     * Represents the "id" attribute name of the "artist" tag.
     */
    public static final String ENTRY_NODE_ARTIST_ATTR_ID = "id";
}
