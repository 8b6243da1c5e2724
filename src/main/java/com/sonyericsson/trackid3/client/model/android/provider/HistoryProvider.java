package com.sonyericsson.trackid3.client.model.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sonyericsson.trackid3.client.model.android.helper.DatabaseHelper;

/**
 * This provider is responsible for all actions regarding inserting, deleting and fetching data from the local database
 */
public class HistoryProvider extends ContentProvider {

    /**
     * The content provider's authority
     */
    public static final String PROVIDER_NAME = "com.sonyericsson.trackid3.History";
    /**
     * URI for match
     */
    public static final Uri MATCH_URI = Uri.parse("content://" + PROVIDER_NAME + "/match");
    /**
     * URI for track
     */
    public static final Uri TRACK_URI = Uri.parse("content://" + PROVIDER_NAME + "/track");
    /**
     * Matcher for the MATCH_URI. Returns a collection of rows.
     */
    private static final int MATCH = 1;
    /**
     * Matcher for match with an ID. Returns a specific row.
     */
    private static final int MATCH_ID = 2;
    /**
     * Matcher for the TRACK_URI. Returns a collection of rows.
     */
    private static final int TRACK = 3;
    /**
     * Matcher for track with an ID. Returns a specific row.
     */
    private static final int TRACK_ID = 4;
    /**
     * URI for album
     */
    public static final Uri ALBUM_URI = Uri.parse("content://" + PROVIDER_NAME + "/album");

    /**
     * Matcher for the ALBUM_URI. Returns a collection of rows.
     */
    private static final int ALBUM = 5;
    /**
     * Matcher for album with an ID. Returns a specific row.
     */
    private static final int ALBUM_ID = 6;
    /**
     * URI for artist
     */
    public static final Uri ARTIST_URI = Uri.parse("content://" + PROVIDER_NAME + "/artist");

    /**
     * Matcher for the ARTIST_URI. Returns a collection of rows.
     */
    private static final int ARTIST = 7;
    /**
     * Matcher for artist with an ID. Returns a specific row.
     */
    private static final int ARTIST_ID = 8;
    /**
     * URI for artwork
     */
    public static final Uri ARTWORK_URI = Uri.parse("content://" + PROVIDER_NAME + "/coverart");

    /**
     * Matcher for the ARTWORK_URI. Returns a collection of rows.
     */
    private static final int ARTWORK = 9;
    /**
     * Matcher for artwork with an ID. Returns a specific row.
     */
    private static final int ARTWORK_ID = 10;
    /**
     * URI for content provider
     */
    public static final Uri CONTENT_PROVIDER_URI = Uri.parse("content://" + PROVIDER_NAME + "/contentprovider");

    /**
     * Matcher for the CONTENT_PROVIDER_URI. Returns a collection of rows.
     */
    private static final int CONTENT_PROVIDER = 13;
    /**
     * Matcher for content provider with an ID. Returns a specific row.
     */
    private static final int CONTENT_PROVIDER_ID = 14;
    /**
     * Default sort order for the MATCH_URI.
     */
    private static final String DEFAULT_MATCH_SORT_ORDER = "match_date DESC";
    /**
     * Default sort order for the TRACK_URI.
     */
    private static final String DEFAULT_TRACK_SORT_ORDER = "match_date DESC";
    /**
     * Default sort order for the ALBUM_URI.
     */
    private static final String DEFAULT_ALBUM_SORT_ORDER = "album_title ASC";
    /**
     * Default sort order for the ARTIST_URI.
     */
    private static final String DEFAULT_ARTIST_SORT_ORDER = "artist_title ASC";
    /**
     * Default sort order for the ARTWORK_URI.
     */
    private static final String DEFAULT_ARTWORK_SORT_ORDER = "artwork_id ASC";
    /**
     * Default sort order for the CONTENT_PROVIDER_URI.
     */
    private static final String DEFAULT_CONTENT_PROVIDER_SORT_ORDER = "content_provider_title ASC";
    /**
     * UriMatcher to identify different types of requests, and respond accordingly
     */
    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "match", MATCH);
        // A "#" segment only matches digits, so "match/abc" gives NO_MATCH. The delete cascade
        // builds URIs from stored keys, and a key that is null or not numeric matches nothing
        // there, so nothing is deleted for it.
        uriMatcher.addURI(PROVIDER_NAME, "match/#", MATCH_ID);
        uriMatcher.addURI(PROVIDER_NAME, "track", TRACK);
        uriMatcher.addURI(PROVIDER_NAME, "track/#", TRACK_ID);
        uriMatcher.addURI(PROVIDER_NAME, "album", ALBUM);
        uriMatcher.addURI(PROVIDER_NAME, "album/#", ALBUM_ID);
        uriMatcher.addURI(PROVIDER_NAME, "artist", ARTIST);
        uriMatcher.addURI(PROVIDER_NAME, "artist/#", ARTIST_ID);
        uriMatcher.addURI(PROVIDER_NAME, "coverart", ARTWORK);
        uriMatcher.addURI(PROVIDER_NAME, "coverart/#", ARTWORK_ID);
        uriMatcher.addURI(PROVIDER_NAME, "contentprovider", CONTENT_PROVIDER);
        uriMatcher.addURI(PROVIDER_NAME, "contentprovider/#", CONTENT_PROVIDER_ID);
    }

    /**
     * The content provider database
     */
    private SQLiteDatabase db = null;

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Arguments to pass to the SQLite builder
        Cursor c;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        String[] projection = null;
        int count = 0;

        // Lock the database while deleting an item
        synchronized (DatabaseHelper.MUTEX) {
            // Only the single-row URIs delete anything. Collection URIs fall to default and 0 is
            // returned.
            switch (uriMatcher.match(uri)) {
                case MATCH_ID:
                    // For "match/5" getPathSegments() is ["match", "5"], so index 1 is the id, and
                    // the "#" pattern means it is all digits.
                    String matchID = uri.getPathSegments().get(1); // 1 Equal the position of the ID in the URI
                    // Before deleting the match, store some data needed later
                    sqlBuilder.setTables("match");
                    // append an "AND" and the row ID to the end of the query
                    sqlBuilder.appendWhere("_id = " + matchID);
                    // The caller's selection is ANDed with the id here. The track key must be read
                    // before the match row is deleted, since nothing is left to read it from
                    // afterwards.
                    c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null, null);
                    if (!c.moveToFirst()) {
                        c.close();
                        break;
                    }
                    String matchTrackId = c.getString(c.getColumnIndex("match_track_key"));
                    c.close();

                    // Delete the match
                    count = db.delete("match", "_id = " + matchID, null);

                    // Check if there is any more matches on that match track
                    SQLiteQueryBuilder matchBuilder = new SQLiteQueryBuilder();
                    try {
                        matchBuilder.setTables("match");
                        matchBuilder.appendWhere("match.match_track_key = " + matchTrackId);
                        // Counts the matches left for the same track after the delete above. Zero
                        // means the track is now unreferenced, so it is removed along with
                        // whatever it alone uses.
                        c = matchBuilder.query(db, projection, null, null, null, null, null);

                        // If there are no more matches on that match track
                        // we should delete all information about that track
                        // -> album, artist, artwork, content provider and track
                        if (c.getCount() == 0) {
                            Uri trackUri = Uri.parse(TRACK_URI + "/" + matchTrackId);
                            // The nested delete enters synchronized on the same MUTEX again, which
                            // a Java monitor allows for the thread already holding it. Its return
                            // value is dropped, so the count returned covers only the match row.
                            delete(trackUri, null, null);
                        }
                        c.close();
                    } finally {
                    }
                    break;
                case TRACK_ID:
                    String trackID = uri.getPathSegments().get(1); // 1 Equal the position of the ID in the URI
                    // Before deleting the track, store some data needed later
                    String[] trackProjection = { "track_album_key", "track_artist_key",
                            "track_artwork_key", "track_content_provider_key" };
                    try {
                        sqlBuilder.setTables("track");
                        sqlBuilder.appendWhere("track._id = " + trackID);

                        c = sqlBuilder.query(db, trackProjection,
                                null, null, null, null, null, null);
                        c.moveToFirst();

                        String albumKey = c.getString(c.getColumnIndex("track_album_key"));
                        String artistKey = c.getString(c.getColumnIndex("track_artist_key"));
                        String artworkKey = c.getString(c.getColumnIndex("track_artwork_key"));
                        String contentProviderKey = c.getString(c.getColumnIndex("track_content_provider_key"));

                        // Delete the track
                        count = db.delete("track", "_id = " + trackID, null);

                        // Delete album, artist, artwork and content provider for that track (if orphan)
                        delete(Uri.parse(ALBUM_URI + "/" + albumKey), null, null);
                        delete(Uri.parse(ARTIST_URI + "/" + artistKey), null, null);
                        delete(Uri.parse(ARTWORK_URI + "/" + artworkKey), null, null);
                        delete(Uri.parse(CONTENT_PROVIDER_URI + "/" + contentProviderKey), null, null);
                        c.close();
                    } finally {
                    }
                    break;
                case ALBUM_ID:
                    // Get the id of the row to delete
                    String albumID = uri.getPathSegments().get(1); // 1 Equal the position of the ID in the URI
                    // Check if there is any tracks that uses that album
                    sqlBuilder.setTables("track");
                    // Counts the tracks still pointing at this album. The album row is deleted
                    // only when none are left, so count stays 0 while it is still in use. The
                    // artist, artwork and content provider branches follow the same rule.
                    sqlBuilder.appendWhere("track.track_album_key = " + albumID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);

                    // If there are no more tracks using this album, it's safe to delete it.
                    if (c.getCount() == 0) {
                        count = db.delete("album", "_id = " + albumID, null);
                    }
                    c.close();
                    break;
                case ARTIST_ID:
                    // Get the id of the row to delete
                    String artistID = uri.getPathSegments().get(1); // 1 Equal the position of the ID in the URI
                    // Check if there is any tracks that uses that artist
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_artist_key = " + artistID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    // If there are no more tracks using this artist, it's safe to delete it.
                    if (c.getCount() == 0) {
                        count = db.delete("artist", "_id = " + artistID, null);
                    }
                    c.close();
                    break;
                case ARTWORK_ID:
                    // Get the id of the row to delete
                    String artworkID = uri.getPathSegments().get(1);
                    // Check if there is any tracks that uses that artwork
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_artwork_key = " + artworkID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    // If there are no more tracks using this artwork, it's safe to delete it.
                    if (c.getCount() == 0) {
                        count = db.delete("coverart", "_id = " + artworkID, null);
                    }
                    c.close();
                    break;
                case CONTENT_PROVIDER_ID:
                    // Get the id of the row to delete
                    String contentProviderID = uri.getPathSegments().get(1);
                    // Check if there is any tracks that uses that content provider
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_content_provider_key = "
                            + contentProviderID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    // If there are no more tracks using this content provider, it's safe to delete it.
                    if (c.getCount() == 0) {
                        count = db.delete("content_provider", "_id = " + contentProviderID, null);
                    }
                    c.close();
                    break;
                default:
            }
        }
        return count;
    }

    @Override
    public String getType(final Uri uri) {
        String dirType = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.";
        String itemType = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.";
        String RESULT;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                RESULT = dirType + "match ";
                break;
            case MATCH_ID:
                RESULT = itemType + "match ";
                break;
            case TRACK:
                RESULT = dirType + "track ";
                break;
            case TRACK_ID:
                RESULT = itemType + "track ";
                break;
            case ALBUM:
                RESULT = dirType + "album ";
                break;
            case ALBUM_ID:
                RESULT = itemType + "album ";
                break;
            case ARTIST:
                RESULT = dirType + "artist ";
                break;
            case ARTIST_ID:
                RESULT = itemType + "artist ";
                break;
            case ARTWORK:
                RESULT = dirType + "artwork ";
                break;
            case ARTWORK_ID:
                RESULT = itemType + "artwork ";
                break;
            case CONTENT_PROVIDER:
                RESULT = dirType + "contentprovider ";
                break;
            case CONTENT_PROVIDER_ID:
                RESULT = itemType + "contentprovider ";
                break;
            default:
                // Unmatched URIs throw here and in query, while delete and update return 0 for
                // them.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return RESULT;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        long rowID = 0;
        // For a collection URI whose natural key already exists, the existing row's id is returned
        // and nothing is inserted. Single-row URIs never match in checkTable, so they always
        // insert.
        synchronized (DatabaseHelper.MUTEX) {
            rowID = checkTable(uri, values);
            if (rowID == 0) {
                rowID = db.insert(getTableName(uri), "", values);
            }
        }
        // db.insert returns -1 on failure. It is clamped to 0, so a failed insert into ALBUM_URI
        // yields ".../album/0".
        if (rowID < 0) {
            rowID = 0;
        }
        Uri _uri = ContentUris.withAppendedId(uri, rowID);
        // The notified URI carries the new id, so cursors registered on the collection URI hear of
        // it only if they observe descendants.
        getContext().getContentResolver().notifyChange(_uri, null);
        return _uri;
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        db = dbHelper.getWritableDatabase();
        // Returns false only when no database was obtained, which tells the platform the provider
        // failed to start.
        return db != null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs, final String sortOrder) {
        // Arguments to pass to the SQLite builder
        String newProjection[] = null;
        String newSortOrder = null;
        String newSelection = null;
        String[] newSelectionArgs = null;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case MATCH:
                sqlBuilder.setTables(getTableName(uri));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            case MATCH_ID:
                sqlBuilder.setTables(getTableName(uri));
                // append an "AND" and the row ID to the end of the query
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            case TRACK:
                sqlBuilder.setTables(getTableName(uri));
                // With no projection, the track table is joined to album, artist, coverart,
                // content_provider and match. The join is inner, so a track lacking any of those
                // rows, or lacking a match, is left out, and a track with two matches comes back
                // as two rows. With a caller projection only the track table is read, so that
                // projection may name track columns only.
                if (projection == null) {
                    newProjection = new String[] {
                            "track._id as _id",
                            "track_id",
                            "track_public_id",
                            "track_no",
                            "track_title",
                            "track_provider",
                            "track_branding",
                            "track_rank",
                            "track_pnid",
                            "track_isrc",
                            "track_user_rating",
                            "track_community_rating",
                            "track_album_key",
                            "track_artist_key",
                            "track_artwork_key",
                            "track_content_provider_key",
                            "track_favorite",
                            "match_date",
                            "album_id",
                            "album_label",
                            "album_year",
                            "album_title",
                            "artist_id",
                            "artist_title",
                            "artwork_id",
                            "artwork_type",
                            "artwork_size",
                            "artwork_url",
                            "content_provider_id",
                            "content_provider_title",
                            "match_id",
                            "match._id as track_match_id" };
                    // Joins to get other data associated with a track
                    sqlBuilder.setTables(getTablesForTrackSelection());
                    // appendWhere concatenates raw text, so every fragment after the first must
                    // start with " AND ". The builder wraps this clause in parentheses and ANDs it
                    // with the caller's selection.
                    sqlBuilder.appendWhere("track_album_key = album._id");
                    sqlBuilder.appendWhere(" AND track_artist_key = artist._id");
                    sqlBuilder.appendWhere(" AND track_artwork_key = coverart._id");
                    sqlBuilder.appendWhere(" AND track_content_provider_key = content_provider._id");
                    sqlBuilder.appendWhere(" AND match_track_key = track._id");
                } else {
                    newProjection = projection;
                }

                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                // If no sort order is specified use the default. Its match_date is read only
                // through the join.
                if (projection == null && (newSortOrder == null || newSortOrder.equals(""))) {
                    newSortOrder = DEFAULT_TRACK_SORT_ORDER;
                }
                break;
            case TRACK_ID:
                newProjection = new String[] {
                        "track._id as _id",
                        "track_id",
                        "track_public_id",
                        "track_no",
                        "track_title",
                        "track_provider",
                        "track_branding",
                        "track_rank",
                        "track_pnid",
                        "track_isrc",
                        "track_user_rating",
                        "track_community_rating",
                        "track_album_key", "track_artist_key",
                        "track_artwork_key",
                        "track_content_provider_key",
                        "track_favorite",
                        "match_date",
                        "album_id",
                        "album_label",
                        "album_year",
                        "album_title",
                        "artist_id",
                        "artist_title",
                        "artwork_id",
                        "artwork_type",
                        "artwork_size",
                        "artwork_url",
                        "content_provider_id",
                        "content_provider_title",
                        "match_id",
                        "match._id as track_match_id" };

                // TRACK_ID ignores the caller's projection, selection and arguments, and always
                // returns the joined columns for one track id. A track with several matches still
                // yields one row per match.
                newSelection = null;
                newSelectionArgs = null;
                newSortOrder = sortOrder;
                sqlBuilder.setTables(getTablesForTrackSelection());
                // append an "AND" and the row ID to the end of the query

                sqlBuilder.appendWhere(
                        "track._id = " + uri.getPathSegments().get(1));
                // The id condition above comes first, so each join condition from here on starts
                // with " AND ".
                sqlBuilder.appendWhere(" AND track_album_key = album._id");
                sqlBuilder.appendWhere(" AND track_artist_key = artist._id");
                sqlBuilder.appendWhere(" AND track_artwork_key = coverart._id");
                sqlBuilder.appendWhere(" AND track_content_provider_key = content_provider._id");
                sqlBuilder.appendWhere(" AND match_track_key = track._id");
                break;
            case ALBUM:
                sqlBuilder.setTables(getTableName(uri));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                // If no sort order is specified use the default
                if (newSortOrder == null || newSortOrder.equals("")) {
                    newSortOrder = DEFAULT_ALBUM_SORT_ORDER;
                }
                break;
            case ALBUM_ID:
                sqlBuilder.setTables(getTableName(uri));
                // append an "AND" and the row ID to the end of the query
                sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            case ARTIST:
                sqlBuilder.setTables(getTableName(uri));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                // If no sort order is specified use the default
                if (newSortOrder == null || newSortOrder.equals("")) {
                    newSortOrder = DEFAULT_ARTIST_SORT_ORDER;
                }
                break;
            case ARTIST_ID:
                sqlBuilder.setTables(getTableName(uri));
                // append an "AND" and the row ID to the end of the query
                sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            case ARTWORK:
                sqlBuilder.setTables(getTableName(uri));

                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                // If no sort order is specified use the default
                if (newSortOrder == null || newSortOrder.equals("")) {
                    newSortOrder = DEFAULT_ARTWORK_SORT_ORDER;
                }
                break;
            case ARTWORK_ID:
                sqlBuilder.setTables(getTableName(uri));
                // append an "AND" and the row ID to the end of the query
                sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            case CONTENT_PROVIDER:
                sqlBuilder.setTables(getTableName(uri));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                // If no sort order is specified use the default
                if (newSortOrder == null || newSortOrder.equals("")) {
                    newSortOrder = DEFAULT_CONTENT_PROVIDER_SORT_ORDER;
                }
                break;
            case CONTENT_PROVIDER_ID:
                sqlBuilder.setTables(getTableName(uri));
                // append an "AND" and the row ID to the end of the query
                sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                newProjection = projection;
                newSelection = selection;
                newSelectionArgs = selectionArgs;
                newSortOrder = sortOrder;
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        synchronized (DatabaseHelper.MUTEX) {
            Cursor c = sqlBuilder.query(db,	newProjection, newSelection, newSelectionArgs, null, null, newSortOrder);
            // Lets the returned cursor be told of changes notified under this URI, such as the one
            // insert sends.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    /**
     * Only TRACK is handled, as an upsert keyed on track_id. A new track_id is inserted and its
     * row id returned. An existing one is updated and 0 is returned, so the result is not a row
     * count. Other URIs return 0 and change nothing.
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        long rowID = 0;

        switch (uriMatcher.match(uri)) {
            case TRACK:
                synchronized (DatabaseHelper.MUTEX) {
                    rowID = checkTable(uri, values);
                    if (rowID == 0) {
                        rowID = db.insert(getTableName(uri), "", values);
                    } else if (rowID > 0) {
                        // The update is scoped by the caller's selection, not by the row found in
                        // checkTable. A null selection updates every track row.
                        db.update(getTableName(uri), values, selection, selectionArgs);
                        rowID = 0;
                    }
                }
                break;
            default:
                break;
        }
        // The long row id is narrowed to int, so ids past Integer.MAX_VALUE would wrap. A failed
        // insert returns -1 here, unlike insert(), which turns it into 0.
        return (int) rowID;
    }

    /**
     * Gets the table name
     * @param uri
     *            The uri
     * @return The name of a table identified by the uri, null if not found
     */
    private String getTableName(final Uri uri) {
        // A single-row URI and its collection URI share one table, and artwork URIs map to
        // "coverart". Anything unmatched gives null.
        String result = null;
        switch (uriMatcher.match(uri)) {
            case TRACK:
                result = "track";
                break;
            case TRACK_ID:
                result = "track";
                break;
            case MATCH:
                result = "match";
                break;
            case MATCH_ID:
                result = "match";
                break;
            case ALBUM:
                result = "album";
                break;
            case ALBUM_ID:
                result = "album";
                break;
            case ARTIST:
                result = "artist";
                break;
            case ARTIST_ID:
                result = "artist";
                break;
            case ARTWORK:
                result = "coverart";
                break;
            case ARTWORK_ID:
                result = "coverart";
                break;
            case CONTENT_PROVIDER:
                result = "content_provider";
                break;
            case CONTENT_PROVIDER_ID:
                result = "content_provider";
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Gets the tables for track selection be performed
     * @return the tables on a comma separated format
     */
    private String getTablesForTrackSelection() {
        // Listed without JOIN keywords, this is a cross product narrowed only by the conditions
        // appended in query(). Each table added here needs a matching condition there.
        return "album, artist, coverart, content_provider, track, match";
    }

    /**
     * Check if a table row already exists based on the ID
     * @param uri
     *            The uri
     * @param values
     *            The content values
     * @return the row ID on where the data where found, 0 if nothing has been found
     */
    private int checkTable(final Uri uri, final ContentValues values) {
        // Only collection URIs have a duplicate check. Single-row and unmatched URIs return 0,
        // which callers read as not found and go on to insert.
        int rowID = 0;

        switch (uriMatcher.match(uri)) {
            case TRACK:

                rowID = checkTrack(values);
                break;
            case ALBUM:
                rowID = checkAlbum(values);
                break;
            case ARTIST:
                rowID = checkArtist(values);
                break;
            case ARTWORK:
                rowID = checkArtwork(values);
                break;
            case CONTENT_PROVIDER:
                rowID = checkContentProvider(values);
                break;
            case MATCH:
                rowID = checkMatch(values);
                break;
            default:
                break;
        }
        return rowID;
    }


    /**
     * Gets the value with single quotes escaped for use in a query
     * @param values
     *            The content values
     * @param columnName
     *            The column name to get the data from
     * @return the string value
     */
    private String getValueForQuery(final ContentValues values, final String columnName) {
        // Doubling single quotes lets the value sit inside a '...' literal: rock'n'roll becomes
        // 'rock''n''roll'. getAsString returns null for a missing key, so values must contain
        // columnName or replace throws NullPointerException.
        String result = values.getAsString(columnName);
        result = result.replace("'", "''");
        return result;
    }

    /**
     * Checks if there is a Match with an ID
     * @param values
     *            The content values to look for
     * @return the Match ID, if no Match was found, 0 returned
     */
    private int checkMatch(final ContentValues values) {
        int index = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("match_id"
                + " = '" + getValueForQuery(values, "match_id") + "'");
        // 0 is the not-found marker. If several rows share a match_id, only the first row's _id is
        // returned.
        Cursor c = query(MATCH_URI, null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Checks if there is a album with an ID
     * @param values
     *            The content values to look for
     * @return the row ID, if no album was found, 0 returned
     */
    private int checkAlbum(final ContentValues values) {
        int index = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("album_id"
                + " = '" + getValueForQuery(values, "album_id") + "'");
        Cursor c = query(ALBUM_URI, null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Checks if there is a track with an ID
     * @param values
     *            The content values to look for
     * @return the row ID, if no track was found, 0 returned
     */
    private int checkTrack(final ContentValues values) {
        // This reads the track table directly rather than through query(TRACK_URI). The joined
        // form there would miss a track that has no match or related row yet, and this check would
        // then report it as absent.
        int index = 0;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("track");
        sqlBuilder.appendWhere("track_id"
                + " = '" + getValueForQuery(values, "track_id") + "'");
        Cursor c = sqlBuilder.query(db, null, null, null, null, null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Checks if there is an artist with an ID
     * @param values
     *            The content values to look for
     * @return the row ID, if no artist was found, 0 returned
     */
    private int checkArtist(final ContentValues values) {
        int index = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("artist_id"
                + " = '" + getValueForQuery(values, "artist_id") + "'");
        Cursor c = query(ARTIST_URI, null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Checks if there is a content provider with an ID
     * @param values
     *            The content values to look for
     * @return the row ID, if no content provider was found, 0 returned
     */
    private int checkContentProvider(final ContentValues values) {
        int index = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("content_provider_id"
                + " = '"
                + getValueForQuery(values,
                    "content_provider_id") + "'");
        Cursor c = query(CONTENT_PROVIDER_URI, null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Checks if there is a artwork with an ID
     * @param values
     *            The content values to look for
     * @return the row ID, if no artwork was found, 0 returned
     */
    private int checkArtwork(final ContentValues values) {
        int index = 0;
        StringBuffer selection = new StringBuffer();
        selection.append("artwork_id"
                + " = '" + getValueForQuery(values, "artwork_id") + "'");
        Cursor c = query(ARTWORK_URI, null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            index = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return index;
    }

    /**
     * Tells you if a String is considered empty, i.e. empty or only spaces.
     * @param text
     *            to check
     * @return True if the given string is null, empty, or contains only spaces
     */
    public boolean empty(final String text) {
        // trim() strips every character up to U+0020, so tabs and newlines also count as empty:
        // "\t \n" gives true.
        return text == null || text.trim().equals("");
    }

    /**
     * Getter method for the SQLiteDatabase instance being used by this ContentProvider.
     * @return the SQLiteDatabase instance this ContentProvider instance is using.
     */
    SQLiteDatabase getDatabaseForTest() {
        // Returns the same instance this provider uses, so changes made through it are seen by the
        // provider.
        return db;
    }
}
