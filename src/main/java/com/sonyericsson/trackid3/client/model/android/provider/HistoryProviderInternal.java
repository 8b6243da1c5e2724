/*
 * Exposes a local history database of matches, tracks, albums, artists, cover art and content
 * providers as a ContentProvider, with each table reached through URIs under one authority. Each
 * call runs its URI through a static UriMatcher to pick a table and, for an id path, a row filter.
 * Queries, inserts, deletes and track updates all synchronize on DatabaseHelper.MUTEX. Inserts
 * first look for a row with the same external id and reuse it, so lookup rows are shared among
 * tracks. Deleting a match or track walks down the chain and removes each dependent row only once
 * nothing refers to it any more.
 */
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
 * Tables are linked by keys: each match row points at a track through match_track_key, and each
 * track points at one album, artist, artwork and content provider row through its track_*_key
 * columns, which hold those rows' _id values.
 */
public class HistoryProviderInternal extends ContentProvider {

    /**
     * Authority used by every URI constant below and by each UriMatcher registration, so URIs
     * built from these constants always resolve in this class.
     */
    public static final String PROVIDER_NAME = "com.sonyericsson.trackid3.internal.History";

    /**
     * Collection URI; appending "/<row id>" addresses one row, which is how delete builds track,
     * album, artist, artwork and content provider URIs from stored keys.
     */
    public static final Uri MATCH_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/match");
    public static final Uri TRACK_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/track");
    public static final Uri ALBUM_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/album");
    public static final Uri ARTIST_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/artist");
    /**
     * Path segment and table are both "coverart", while the constants and match codes for it are
     * named ARTWORK.
     */
    public static final Uri ARTWORK_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/coverart");
    public static final Uri CONTENT_PROVIDER_URI = Uri.parse("content://"
            + PROVIDER_NAME + "/contentprovider");

    // Constants for UriMatcher.
    private static final int MATCH = 1;
    private static final int MATCH_ID = 2;
    private static final int TRACK = 3;
    private static final int TRACK_ID = 4;
    private static final int ALBUM = 5;
    private static final int ALBUM_ID = 6;
    private static final int ARTIST = 7;
    private static final int ARTIST_ID = 8;
    private static final int ARTWORK = 9;
    private static final int ARTWORK_ID = 10;
    private static final int CONTENT_PROVIDER = 13;
    private static final int CONTENT_PROVIDER_ID = 14;

    // Default sort orders.
    private static final String DEFAULT_MATCH_SORT_ORDER = "match_date DESC";
    private static final String DEFAULT_TRACK_SORT_ORDER = "match_date DESC";
    private static final String DEFAULT_ALBUM_SORT_ORDER = "album_title ASC";
    private static final String DEFAULT_ARTIST_SORT_ORDER = "artist_title ASC";
    private static final String DEFAULT_ARTWORK_SORT_ORDER = "artwork_id ASC";
    private static final String DEFAULT_CONTENT_PROVIDER_SORT_ORDER = "content_provider_title ASC";

    // Registers URIs and their singular IDs to UriMatcher.
    private static final UriMatcher uriMatcher;
    static {
        // Unregistered URIs map to NO_MATCH, which each switch below sends to its default branch.
        // A "#" pattern only matches a numeric segment, so "track/abc" is not TRACK_ID.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "match", MATCH);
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
     * Assigned in onCreate; every other method dereferences it, so they rely on the platform
     * calling onCreate first.
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * Only the helper is built here; each method asks it for a database when it runs.
     */
    @Override
    public boolean onCreate() {
        // Create the database helper.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Deletes according to the URI and cascades to dependent rows, returning only the row count of
     * this call's own table delete; rows removed by nested calls are not added. Nested delete()
     * calls re-enter the synchronized block on the same thread, which Java monitors allow. The URI
     * is notified even when nothing was removed, and each nested call notifies its own URI as
     * well.
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // Stays 0 for unknown URIs and for id URIs whose row is missing or still referenced.
        int count = 0;
        // appendWhere adds to any earlier condition, so MATCH_ID builds a fresh builder before its
        // second query to keep the first id condition from being carried over.
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        Cursor c;

        // Are we deleting all rows or single row?
        String[] projection = null;
        // All checks and deletes of one cascade run under the lock, so no other MUTEX holder can
        // add a reference between a reference check and the delete it allows.
        synchronized (DatabaseHelper.MUTEX) {
            switch (uriMatcher.match(uri)) {
                // Clears every match, then the nested TRACK delete empties the track table and all
                // four lookup tables, wiping the whole history.
                case MATCH:
                    count = db.delete("match", null, null);
                    // Deleting all tracks also removes the albums, artists,
                    // artwork and content providers.
                    delete(TRACK_URI, null, null);
                    break;

                case MATCH_ID:
                    // Segment 0 is "match" and segment 1 is the numeric id that the "#" pattern
                    // guarantees.
                    String matchID = uri.getPathSegments().get(1);
                    sqlBuilder.setTables("match");
                    sqlBuilder.appendWhere("_id = " + matchID);
                    // Any caller selection is ANDed with the id condition by the builder, so it
                    // can narrow which match is found.
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    String matchTrackId;
                    // When no match has this id, nothing is deleted and count stays 0.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        matchTrackId = c
                                .getString(c.getColumnIndex("match_track_key"));
                        // The match must be gone before the recount below, or it would still count
                        // as a reference to its own track.
                        count = db.delete("match", "_id = " + matchID, null);
                        c.close();
                        sqlBuilder = new SQLiteQueryBuilder();
                        sqlBuilder.setTables("match");
                        sqlBuilder.appendWhere("match.match_track_key = " + matchTrackId);
                        // Counts matches left for the same track. Example: matches 5 and 6 both
                        // point at track 12; deleting match/5 finds match 6 and keeps track 12,
                        // while a later delete of match/6 finds none and removes track 12 through
                        // TRACK_ID.
                        c = sqlBuilder
                                .query(db, projection, selection, null, null, null, null);
                        // Remove the track once no match refers to it any more.
                        if (c.getCount() == 0) {
                            delete(Uri.parse(TRACK_URI + "/" + matchTrackId), null, null);
                        }
                    }
                    c.close();
                    break;

                // Lookup tables are cleared outright here, since with no tracks left nothing can
                // reference them.
                case TRACK:
                    count = db.delete("track", null, null);
                    delete(ALBUM_URI, null, null);
                    delete(ARTIST_URI, null, null);
                    delete(ARTWORK_URI, null, null);
                    delete(CONTENT_PROVIDER_URI, null, null);
                    break;

                // The four lookup keys are read first because they are lost once the track row is
                // deleted.
                case TRACK_ID:
                    String trackID = uri.getPathSegments().get(1);
                    String[] trackProjection = {
                            "track_album_key",
                            "track_artist_key",
                            "track_artwork_key",
                            "track_content_provider_key"
                    };
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track._id = " + trackID);
                    c = sqlBuilder.query(db, trackProjection, null, null, null, null, null, null);
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        String albumKey = c.getString(c
                                .getColumnIndex("track_album_key"));
                        String artistKey = c.getString(c
                                .getColumnIndex("track_artist_key"));
                        String artworkKey = c.getString(c
                                .getColumnIndex("track_artwork_key"));
                        String contentProviderKey = c.getString(c
                                .getColumnIndex("track_content_provider_key"));
                        // The track is removed before the lookup deletes because each *_ID branch
                        // below only deletes its row when no track points at it; the track's own
                        // reference would otherwise keep every lookup row alive.
                        count = db.delete("track", "_id = " + trackID, null);
                        // Example: if tracks 12 and 13 share album 3, deleting track 12 leaves
                        // album 3 in place because track 13 still refers to it.
                        delete(Uri.parse(ALBUM_URI + "/" + albumKey), null, null);
                        delete(Uri.parse(ARTIST_URI + "/" + artistKey), null, null);
                        delete(Uri.parse(ARTWORK_URI + "/" + artworkKey), null, null);
                        delete(Uri.parse(CONTENT_PROVIDER_URI + "/" + contentProviderKey), null,
                                null);
                    }
                    c.close();
                    break;

                // Unlike ALBUM_ID, this removes every album whether or not tracks still refer to
                // it.
                case ALBUM:
                    count = db.delete("album", null, null);
                    break;

                // The album row is deleted only when no track row refers to it; otherwise nothing
                // changes and count stays 0.
                case ALBUM_ID:
                    String albumID = uri.getPathSegments().get(1);
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_album_key = "
                            + albumID);
                    // The reference check also takes the caller's selection, so a selection can
                    // change which tracks count as references.
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    if (c.getCount() == 0) {
                        count = db.delete("album", "_id = " + albumID, null);
                    }
                    c.close();
                    break;

                case ARTIST:
                    count = db.delete("artist", null, null);
                    break;

                // Same reference check as ALBUM_ID, against track_artist_key.
                case ARTIST_ID:
                    String artistID = uri.getPathSegments().get(1);
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_artist_key"
                            + " = " + artistID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    if (c.getCount() == 0) {
                        count = db.delete("artist", "_id = " + artistID, null);
                    }
                    c.close();
                    break;

                case ARTWORK:
                    count = db.delete("coverart", null, null);
                    break;

                // Same reference check, against track_artwork_key; the row lives in the coverart
                // table.
                case ARTWORK_ID:
                    String artworkID = uri.getPathSegments().get(1);
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_artwork_key"
                            + " = " + artworkID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    if (c.getCount() == 0) {
                        count = db.delete("coverart", "_id = " + artworkID, null);
                    }
                    c.close();
                    break;

                case CONTENT_PROVIDER:
                    count = db.delete("content_provider", null, null);
                    break;

                // Same reference check, against track_content_provider_key.
                case CONTENT_PROVIDER_ID:
                    String contentProviderID = uri.getPathSegments().get(1);
                    sqlBuilder.setTables("track");
                    sqlBuilder.appendWhere("track.track_content_provider_key"
                            + " = " + contentProviderID);
                    c = sqlBuilder.query(db, projection, selection, null, null, null, null);
                    if (c.getCount() == 0) {
                        count = db.delete("content_provider", "_id = " + contentProviderID, null);
                    }
                    c.close();
                    break;

                default:
                    break;
            }
        }
        // Reaches cursors returned by query, since each one registers its requested URI as its
        // notification URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns a directory type for collection URIs and an item type for id URIs. Unknown URIs
     * throw IllegalArgumentException here, while delete and update just return 0 for them.
     */
    @Override
    public String getType(Uri uri) {
        String result;
        switch (uriMatcher.match(uri)) {
            // Get all matches.
            case MATCH:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.match ";
                break;
            // Get a particular match.
            case MATCH_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.match ";
                break;
            case TRACK:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.track ";
                break;
            case TRACK_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.track ";
                break;
            case ALBUM:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.album ";
                break;
            case ALBUM_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.album ";
                break;
            case ARTIST:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artist ";
                break;
            case ARTIST_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artist ";
                break;
            case ARTWORK:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artwork ";
                break;
            case ARTWORK_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artwork ";
                break;
            case CONTENT_PROVIDER:
                result = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.contentprovider ";
                break;

            case CONTENT_PROVIDER_ID:
                result = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.contentprovider ";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return result;
    }

    /**
     * Inserts a row or reuses an existing one with the same external id and returns the given URI
     * with that row id appended. Example: inserting values whose album_id is already stored at _id
     * 7 into ALBUM_URI inserts nothing and returns ".../album/7".
     */
    @Override
    public Uri insert(Uri uri, final ContentValues values) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowID = 0;
        Uri _uri = null;

        synchronized (DatabaseHelper.MUTEX) {
            // An existing row is reused instead of inserting a duplicate.
            rowID = checkTable(uri, values);

            if (rowID == 0) {
                // Runs only when no existing row was found; the builder for a found row is skipped
                // and its id is returned unchanged.
                rowID = db.insert(getTableName(uri), "", values);
            }
        }

        // SQLiteDatabase.insert returns -1 on failure; that becomes 0, so a failed insert yields a
        // URI ending in "/0" instead of an exception.
        if (rowID < 0) {
            rowID = 0;
        }
        // Appends to the URI as given, so an id URI such as ".../track/5" would become
        // ".../track/5/<row id>".
        _uri = ContentUris.withAppendedId(uri, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);

        return _uri;
    }

    /**
     * Collection URIs read one table, with a default sort for album, artist, artwork and content
     * provider when none is given; id URIs add "_id = <id>"; track URIs can join all six tables.
     * The query runs under MUTEX and the cursor watches the requested URI, so this provider's
     * change notifications on it reach the cursor.
     */
    @Override
    public Cursor query(final Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        // If this is a row query, limit the result set to the passed in row.
        // Depending on the row type select which tables are needed.
        switch (uriMatcher.match(uri)) {
            case MATCH:
                sqlBuilder.setTables(getTableName(uri));
                break;

            case MATCH_ID:
                sqlBuilder.setTables(getTableName(uri));
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                break;

            case TRACK:
                sqlBuilder.setTables(getTableName(uri));
                // Only a null projection triggers the join; a caller projection reads the bare
                // track table with the caller's selection and no default sort.
                if (projection == null) {
                    // The aliases rename the track and match _id columns, which would otherwise
                    // clash with each other in the joined result.
                    projection = new String[]{
                            "track._id as _id",
                            "track_id",
                            "track_public_id",
                            "track_no",
                            "track_title",
                            "track_provider",
                            "track_branding",
                            "track_rank",
                            "track_spotify",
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
                            "match._id as track_match_id",
                    };
                    // Replaces the single track table set just above with the six-table list, to
                    // which the conditions below add the join.
                    sqlBuilder.setTables(getTablesForTrackSelection());
                    // These conditions act as inner joins: a track appears only when its album,
                    // artist, artwork, content provider and at least one match row all exist, and
                    // it appears once per match that refers to it.
                    sqlBuilder.appendWhere("track_album_key = album._id");
                    sqlBuilder.appendWhere(" AND track_artist_key = artist._id");
                    sqlBuilder.appendWhere(" AND track_artwork_key = coverart._id");
                    sqlBuilder.appendWhere(" AND track_content_provider_key = content_provider._id");
                    sqlBuilder.appendWhere(" AND match_track_key = track._id");
                    // Newest match first, by match_date.
                    if (sortOrder == null || "".equals(sortOrder)) {
                        sortOrder = DEFAULT_TRACK_SORT_ORDER;
                    }
                }
                break;

            case TRACK_ID:
                // The caller's selection is ignored for a single track.
                selection = null;
                selectionArgs = null;
                // Projection is always forced to the joined column set, so callers cannot choose
                // columns for a single track.
                projection = new String[] {
                        "track._id as _id",
                        "track_id",
                        "track_public_id",
                        "track_no",
                        "track_title",
                        "track_provider",
                        "track_branding",
                        "track_rank",
                        "track_spotify",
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
                        "match._id as track_match_id"
                };
                sqlBuilder.setTables(getTablesForTrackSelection());
                // Restricts to one track, but a track with several matches still yields one row
                // per match.
                sqlBuilder.appendWhere("track._id = " + uri.getPathSegments().get(1));
                sqlBuilder.appendWhere(" AND track_album_key = album._id");
                sqlBuilder.appendWhere(" AND track_artist_key = artist._id");
                sqlBuilder.appendWhere(" AND track_artwork_key = coverart._id");
                sqlBuilder.appendWhere(" AND track_content_provider_key = content_provider._id");
                sqlBuilder.appendWhere(" AND match_track_key = track._id");
                break;

            case ALBUM:
                sqlBuilder.setTables(getTableName(uri));
                // The default applies only when the caller gives no order; the artist, artwork and
                // content provider branches work the same way.
                if (sortOrder == null || "".equals(sortOrder)) {
                    sortOrder = DEFAULT_ALBUM_SORT_ORDER;
                }
                break;

            case ALBUM_ID:
                sqlBuilder.setTables(getTableName(uri));
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                break;

            case ARTIST:
                sqlBuilder.setTables(getTableName(uri));
                if (sortOrder == null || "".equals(sortOrder)) {
                    sortOrder = DEFAULT_ARTIST_SORT_ORDER;
                }
                break;

            case ARTIST_ID:
                sqlBuilder.setTables(getTableName(uri));
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                break;

            case ARTWORK:
                sqlBuilder.setTables(getTableName(uri));
                if (sortOrder == null || "".equals(sortOrder)) {
                    sortOrder = DEFAULT_ARTWORK_SORT_ORDER;
                }
                break;

            case ARTWORK_ID:
                sqlBuilder.setTables(getTableName(uri));
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                break;

            case CONTENT_PROVIDER:
                sqlBuilder.setTables(getTableName(uri));
                if (sortOrder == null || "".equals(sortOrder)) {
                    sortOrder = DEFAULT_CONTENT_PROVIDER_SORT_ORDER;
                }
                break;

            case CONTENT_PROVIDER_ID:
                sqlBuilder.setTables(getTableName(uri));
                sqlBuilder.appendWhere("_id = "
                        + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException(
                        "Unsupported URI: " + uri);
        }

        // The caller owns the returned cursor and must close it.
        Cursor c = null;
        synchronized (DatabaseHelper.MUTEX) {
            c = sqlBuilder.query(db, projection, selection, selectionArgs,
                    null, null, sortOrder);

            // Register to watch a content URI for changes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    /**
     * Handles only TRACK: it inserts when no track has the given track_id and otherwise updates
     * the rows chosen by the caller's selection. It returns the new row id, cast to int, after an
     * insert and 0 after an update or for any other URI, and notifies the URI either way.
     */
    @Override
    public int update(Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = 0;
        boolean updateItem = true;
        long result;

        switch (uriMatcher.match(uri)) {
            case TRACK:
                synchronized (DatabaseHelper.MUTEX) {
                    // checkTrack matches on the track_id in values, so values must contain it.
                    result = checkTable(uri, values);
                    if (result == 0) {
                        result = db.insert(getTableName(uri), "", values);
                    } else if (result > 0) {
                        // Uses the caller's selection, not the row id just found; with SQLite a
                        // null selection applies the values to every track row.
                        db.update(getTableName(uri), values, selection, selectionArgs);
                        updateItem = false;
                    }
                }
                if (updateItem) {
                    // Only reached after an insert, so the count is the new row id, or -1 if the
                    // insert failed.
                    count = (int) result;
                }
                break;
            default:
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Get the name of the table that is linked to the URI.
     *
     * @param uri   Content URI.
     * @return Table name.
     */
    private String getTableName(final Uri uri) {
        String tablename = null;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                tablename = "match";
                break;
            case MATCH_ID:
                tablename = "match";
                break;

            case TRACK:
                tablename = "track";
                break;
            case TRACK_ID:
                tablename = "track";
                break;

            case ALBUM:
                tablename = "album";
                break;
            case ALBUM_ID:
                tablename = "album";
                break;

            case ARTIST:
                tablename = "artist";
                break;
            case ARTIST_ID:
                tablename = "artist";
                break;

            case ARTWORK:
                tablename = "coverart";
                break;
            case ARTWORK_ID:
                tablename = "coverart";
                break;

            case CONTENT_PROVIDER:
                tablename = "content_provider";
                break;
            case CONTENT_PROVIDER_ID:
                tablename = "content_provider";
                break;
            default:
                break;
        }
        return tablename;
    }

    /**
     * Get a sequence representing a selection on the track table.
     *
     * @return Tables to query for track selection.
     */
    private String getTablesForTrackSelection() {
        // A comma-separated table list is a cross product in SQL; the where conditions appended in
        // query turn it into a join, so the list must be used together with them.
        StringBuffer tables = new StringBuffer();

        tables.append("album");
        tables.append(", artist");
        tables.append(", coverart");
        tables.append(", content_provider");
        tables.append(", track");
        tables.append(", match");

        return tables.toString();
    }

    /**
     * Checks if the row already exists in the table.
     *
     * @param uri Content uri.
     * @param values Content values.
     * @return Row id of the existing row, or 0 if there is none.
     */
    private int checkTable(final Uri uri, final ContentValues values) {
        // Only the six collection URIs are checked; id URIs and unknown URIs give 0, which callers
        // read as not found.
        int rowID = 0;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                rowID = checkMatch(values);
                break;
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
            default:
                break;
        }
        return rowID;
    }

    /**
     * values must hold the key: getAsString returns null for a missing key and replace then throws
     * NullPointerException. Example: "O'Brien" becomes "O''Brien", which reads back as O'Brien
     * inside the quotes.
     */
    private String getValueForQuery(final ContentValues values, final String key) {
        // Escape single quotes so the value can be placed in a quoted SQL literal.
        return values.getAsString(key).replace("'", "''");
    }

    /**
     * Looks up the match table through query(MATCH_URI), which re-enters the MUTEX lock when the
     * caller already holds it. If several rows share the match_id, the first row returned wins; 0
     * means not found, so stored _id values must be non-zero.
     */
    private int checkMatch(final ContentValues values) {
        StringBuffer selection = new StringBuffer();
        selection.append("match_id = '"
                + getValueForQuery(values, "match_id") + "'");
        Cursor c = query(MATCH_URI, null, selection.toString(), null, null);
        int rowID = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if a certain album id is already in the album table
     * for the UI query purposes.
     *
     * @param values Content values.
     * @return Row id of the album, or 0 if not found.
     */
    private int checkAlbum(final ContentValues values) {
        StringBuffer selection = new StringBuffer();
        selection.append("album_id = '"
                + getValueForQuery(values, "album_id") + "'");
        // ALBUM_URI with no sort order gets album_title ASC, so among albums sharing an album_id
        // the one with the lowest title is returned.
        Cursor c = query(ALBUM_URI, null, selection.toString(), null, null);
        int rowID = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if a certain track id is already in the track table
     * for the UI query purposes.
     *
     * @param values Content values.
     * @return Row id of the track, or 0 if not found.
     */
    private int checkTrack(final ContentValues values) {
        // Queries the bare track table directly because query(TRACK_URI) with a null projection
        // joins all tables and would miss a track that has no match or lookup rows yet.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        int rowID = 0;
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables("track");
        StringBuffer where = new StringBuffer();
        where.append("track_id = '"
                + getValueForQuery(values, "track_id") + "'");
        sqlBuilder.appendWhere(where);
        Cursor c = sqlBuilder.query(db, null, null, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if a certain artist id is already in the artist table
     * for the UI query purposes.
     *
     * @param values Content values.
     * @return Row id of the artist, or 0 if not found.
     */
    private int checkArtist(final ContentValues values) {
        StringBuffer selection = new StringBuffer();
        selection.append("artist_id = '"
                + getValueForQuery(values, "artist_id") + "'");
        // No sort order given, so artist_title ASC decides which duplicate row comes first.
        Cursor c = query(ARTIST_URI, null, selection.toString(), null, null);
        int rowID = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if a certain content provider id is already in the content provider table
     * for the UI query purposes.
     *
     * @param values Content values.
     * @return Row id of the content provider, or 0 if not found.
     */
    private int checkContentProvider(final ContentValues values) {
        StringBuffer selection = new StringBuffer();
        selection.append("content_provider_id = '"
                + getValueForQuery(values, "content_provider_id") + "'");
        // No sort order given, so content_provider_title ASC decides which duplicate row comes
        // first.
        Cursor c = query(CONTENT_PROVIDER_URI, null, selection.toString(), null, null);
        int rowID = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if a certain artwork id is already in the artwork table
     * for the UI query purposes.
     *
     * @param values Content values.
     * @return Row id of the artwork, or 0 if not found.
     */
    private int checkArtwork(final ContentValues values) {
        StringBuffer selection = new StringBuffer();
        selection.append("artwork_id = '"
                + getValueForQuery(values, "artwork_id") + "'");
        // No sort order given, so artwork_id ASC orders the rows; duplicates share that value, so
        // the first returned among them is left to SQLite.
        Cursor c = query(ARTWORK_URI, null, selection.toString(), null, null);
        int rowID = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            rowID = c.getInt(c.getColumnIndex("_id"));
        }
        c.close();
        return rowID;
    }

    /**
     * Check if string is null or empty.
     *
     * @param str String to be checked.
     * @return true if string is null or empty.
     */
    public boolean empty(final String str) {
        // Whitespace-only strings count as empty: "  " trims to "" and gives true, and null gives
        // true before trim is reached.
        return ((str == null) || (str.trim().equals("")));
    }

    /**
     * Method for test purpose. Get a writable database.
     *
     * @return sqliteDatabase.
     */
    SQLiteDatabase getDatabaseForTest() {
        // Package-private; hands tests the same writable database the provider uses, without
        // taking the MUTEX lock.
        return databaseHelper.getWritableDatabase();
    }
}
