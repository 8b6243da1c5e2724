/*
 * Exposes one SQLite table of stores through a content provider, with a collection URI and a
 * single-row URI that ends in a numeric id. onCreate opens one writable database that all later
 * calls share, so it must run before any other method. Each database call runs inside the shared
 * DatabaseHelper lock, and delete and insert notify observers of the URI afterwards. Insert first
 * looks up a row with the same store_name through query and returns that row's id instead of
 * adding a second row.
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
 * Content provider for stores.
 *
 */
public class StoreProvider extends ContentProvider {

    /**
     * The provider name.
     */
    public static final String PROVIDER_NAME = "com.sonyericsson.trackid3.Stores";

    /**
     * The URI for the stores.
     */
    public static final Uri STORE_URI =
            Uri.parse("content://"
                    + PROVIDER_NAME
                    + "/" + "store");

    /**
     * Match codes from uriMatcher: STORE for the whole table, STORE_ID for one row addressed by a
     * trailing numeric id.
     */
    private static final int STORE = 1;
    private static final int STORE_ID = 2;
    private static final UriMatcher uriMatcher;

    /**
     * Applied by query only to the collection URI when the caller gives no sort order.
     */
    private static final String DEFAULT_STORE_SORT_ORDER = "store_title ASC";

    /**
     * Opened once in onCreate and reused by every later call; null before that.
     */
    private SQLiteDatabase db = null;

    static {
        // An unmatched URI yields NO_MATCH. delete ignores it and returns 0, while getType and
        // query throw IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "store", STORE);
        // The # wildcard matches only digits, so store/12 maps to STORE_ID while store/abc matches
        // nothing.
        uriMatcher.addURI(PROVIDER_NAME, "store" + "/#",
                STORE_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        synchronized (DatabaseHelper.MUTEX) {
            switch (uriMatcher.match(uri)) {
                case STORE:
                    // A null or blank selection deletes every row with a positive _id rather than
                    // passing an empty where clause.
                    if (empty(selection)) {
                        count = db.delete("store",
                                "_id" + " > 0 ", null);
                    } else {
                        count = db.delete("store", selection, selectionArgs);
                    }
                    break;
                case STORE_ID:
                    // Segment 0 is store and segment 1 is the id, so store/12 gives 12.
                    String id = uri.getPathSegments().get(1);
                    count = db.delete("store",
                            "_id" + " = " + id, null);
                    break;
                default:
                    break;
            }
        }
        // Observers are told only when at least one row was actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case STORE:
                return "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.store ";
            case STORE_ID:
                return "vnd.sonyericsson.cursor.item/vnd.trackid3.history.store ";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        //Reuse an existing store with the same name instead of adding a new entry
        long rowID;
        synchronized (DatabaseHelper.MUTEX) {
            // checkStore returns the _id of a row with the same store_name, or 0 when there is
            // none. In that case a new row is inserted.
            rowID = checkStore(values);

            if (rowID == 0) {
                rowID = db.insert(
                        "store", "", values);
            }
        }
        // db.insert returns -1 on failure, which is reported as id 0 in the returned URI.
        if (rowID < 0) {
            rowID = 0;
        }

        // For example, a new row 5 inserted through STORE_URI gives STORE_URI with /5 appended.
        Uri _uri = ContentUris.withAppendedId(uri, rowID);
        getContext().getContentResolver().notifyChange(_uri, null);
        return _uri;
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());

        db = dbHelper.getWritableDatabase();
        return (db != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        String sortOrderToEvaluate = sortOrder;

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        sqlBuilder.setTables("store");

        switch (uriMatcher.match(uri)) {
            case STORE:
                if (sortOrder == null || "".equals(sortOrder)) {
                    sortOrderToEvaluate = DEFAULT_STORE_SORT_ORDER;
                }
                break;
            case STORE_ID:
                // The id from the path is added to the where clause, and the builder combines it
                // with any caller selection.
                sqlBuilder.appendWhere("_id" + " = "
                        + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        Cursor c = null;

        synchronized (DatabaseHelper.MUTEX) {
            c = sqlBuilder.query(db, projection, selection, selectionArgs, null, null,
                    sortOrderToEvaluate);
            // This lets the cursor be refreshed when delete or insert later notify the same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        return 0;

    }

    private String getValueForQuery(ContentValues values, String columnName) {
        // Doubles single quotes so the value fits inside a quoted SQL literal, so O'Neil becomes
        // O''Neil. values must contain store_name, or getAsString yields null.
        return values.getAsString(columnName).replace("'", "''");
    }

    private int checkStore(final ContentValues values) {
        int _id = 0;

        StringBuffer selection = new StringBuffer();
        selection.append("store_name" + " = '"
                + getValueForQuery(values, "store_name")
                + "'");

        // This runs from insert while DatabaseHelper.MUTEX is already held. query takes the same
        // lock again, which works because Java monitors are reentrant.
        Cursor c = query(STORE_URI,
                null, selection.toString(), null, null);
        if (c.moveToFirst()) {
            // Only the first match is used. If several rows share the name, the first in
            // store_title order wins.
            _id = c.getInt(c.getColumnIndex("_id"));
        }

        c.close();

        return _id;
    }

    /**
     * Check if string is null or blank.
     *
     * @param toCheck
     *         the string to check
     * @return true if string is null or blank.
     */
    public boolean empty(final String toCheck) {
        // A string of only whitespace counts as empty, as does null.
        return (toCheck == null || toCheck.trim().equals(""));
    }

    /**
     * @return The SQLiteDatabase in use by the content provider ONLY for
     * testing purposes.
     */
    SQLiteDatabase getDatabaseForTest() {
        return this.db;
    }

}
