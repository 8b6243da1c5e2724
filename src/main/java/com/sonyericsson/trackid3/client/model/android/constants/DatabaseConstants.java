/*
 * Holds the column names of the local track database as string constants, grouped by table:
 * stores, tracks, matches, artwork, artists, albums and content providers. Every table's key
 * column has the same name, "_id", so the several *_KEY constants with that value are
 * interchangeable strings and only the table in a query tells them apart. Other columns mostly
 * carry a table prefix such as "store_" or "track_", and the track columns that point at other
 * tables end in "_key".
 */
package com.sonyericsson.trackid3.client.model.android.constants;

/**
 * Database relevant constants used in database management.
 *
 */
public class DatabaseConstants {

    // Constant for all tables within the database
    public static final String STORE_KEY = "_id";
    /**
     * TRACK_KEY through MATCH_KEY all equal STORE_KEY, so a query built with any one of them names
     * the same column.
     */
    public static final String TRACK_KEY = "_id";
    public static final String CONTENT_PROVIDER_KEY = "_id";
    public static final String ALBUM_KEY = "_id";
    public static final String ARTIST_KEY = "_id";
    public static final String ARTWORK_KEY = "_id";
    public static final String MATCH_KEY = "_id";

    /**
     * Also "_id", the same value as the keys above.
     */
    public static final String TRACK_STORE_KEY = "_id";

    // Keys
    public static final String STORE_TITLE = "store_title";
    public static final String STORE_URI = "store_uri";
    public static final String STORE_TYPE = "store_type";
    public static final String STORE_HREF = "store_href";
    public static final String STORE_NAME = "store_name";
    public static final String STORE_EXTRAS = "store_extras";

    public static final String TRACK_TITLE = "track_title";
    public static final String TRACK_ALBUM_KEY = "track_album_key";
    public static final String TRACK_ARTIST_KEY = "track_artist_key";
    public static final String TRACK_ARTWORK_KEY = "track_artwork_key";
    public static final String TRACK_CONTENT_PROVIDER_KEY = "track_content_provider_key";
    /**
     * Unlike its neighbours, this value ends in "_id" rather than "_key", so the stored column is
     * "track_match_id".
     */
    public static final String TRACK_MATCH_KEY = "track_match_id";
    public static final String TRACK_ID = "track_id";
    public static final String TRACK_NO = "track_no";
    public static final String TRACK_PROVIDER = "track_provider";
    /**
     * These two columns use the "track_" prefix even though they hold track-to-store key values.
     */
    public static final String TRACK_STORE_TRACK_KEY = "track_store_track_key";
    public static final String TRACK_STORE_STORE_KEY = "track_store_store_key";
    public static final String TRACK_FAVORITE = "track_favorite";
    public static final String TRACK_USER_RATING = "track_user_rating";
    public static final String TRACK_BRANDING = "track_branding";
    public static final String TRACK_STORE_ID = "track_store_id";
    public static final String TRACK_RANK = "track_rank";
    public static final String TRACK_PUBLIC_ID = "track_public_id";
    public static final String TRACK_ISRC = "track_isrc";
    public static final String TRACK_SPOTIFY_ID = "track_spotify";
    public static final String TRACK_PNID = "track_pnid";
    public static final String TRACK_COMMUNITY_RATING = "track_community_rating";

    public static final String MATCH_DATE = "match_date";
    public static final String MATCH_TRACK_KEY = "match_track_key";
    /**
     * The geo columns carry no table prefix, unlike the other columns in this file.
     */
    public static final String GEO_LONGITUDE = "geo_longitude";
    public static final String GEO_LATITUDE = "geo_latitude";
    public static final String MATCH_ID = "match_id";

    public static final String ARTWORK_URL = "artwork_url";
    public static final String ARTWORK_SIZE = "artwork_size";
    public static final String ARTWORK_TYPE = "artwork_type";
    public static final String ARTWORK_ID = "artwork_id";

    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_TITLE = "artist_title";

    public static final String ALBUM_ID = "album_id";
    public static final String ALBUM_TITLE = "album_title";
    public static final String ALBUM_YEAR = "album_year";
    public static final String ALBUM_LABEL = "album_label";

    public static final String CONTENT_PROVIDER_ID = "content_provider_id";
    public static final String CONTENT_PROVIDER_TITLE = "content_provider_title";

}
