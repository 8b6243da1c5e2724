/*
 * Stores track-recognition history through a ContentResolver and reads parts of it back. A media
 * item becomes a track row, then a match row that points at the track by its row id and carries
 * location, a match id and a date. Before each track row is written, one album, artist, artwork
 * and content-provider row is inserted, and the returned row ids become the track's foreign keys.
 * The insert helpers read the new row id from the second path segment of the Uri the provider
 * returns. Reading back covers the stored favorite flag and copying a joined cursor into an
 * in-memory MatrixCursor.
 */
package com.sonyericsson.trackid3.client.model.android.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.ContentProviderItem;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.utils.FeedDateParser;

public class HistoryHelper {

    private static final String LOG_TAG = "HistoryHelper";
    /**
     * Set once in the constructor; every insert, update and query in this class goes through it.
     */
    private ContentResolver contentResolver;

    public HistoryHelper(final ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * Inserts the track first because the match row needs its row id as match_track_key. That same
     * row id is returned.
     */
    public int addMediaItem(final MediaItem item) {
        log("addMediaItem()");
        ContentValues values = new ContentValues();

        int trackId = addTrackItem(item.getTrackItem(),
                item.getBranding(),
                item.getProvider());

        values.put("geo_longitude", item.getLongitude());
        values.put("geo_latitude", item.getLatitude());
        values.put("match_id", item.getId());

        // With no timestamp on the track, the match is dated now via FeedDateParser; otherwise the
        // track's timestamp string is stored unchanged.
        if (item.getTrackItem().getTimestamp() == null) {
            values.put("match_date",
                    FeedDateParser.formatDate(System.currentTimeMillis()));
        } else {
            values.put("match_date", item.getTrackItem().getTimestamp());
        }

        values.put("match_track_key", "" + trackId);
        log("values: " + values.toString());

        contentResolver.insert(HistoryProviderInternal.MATCH_URI, values);

        return trackId;
    }

    /**
     * Returns false unless the query yields exactly one row whose track_favorite text parses as
     * true, so zero rows, duplicate track_id rows, a null cursor or a read error all give false.
     */
    public boolean getFavoriteValueForTrack(final TrackItem trackItem) {
        Cursor cursor = null;
        boolean toReturn = false;
        // Query exceptions are logged and swallowed, leaving cursor null.
        try {
            cursor = contentResolver.query(HistoryProviderInternal.TRACK_URI,
                    new String[] {"track_favorite"},
                    "track_id=?", new String[] {String.valueOf(trackItem.getId())},
                    "track_id DESC");
        } catch (Exception e) {
            log("Could not read track - database closed? - " + e.getClass().getSimpleName()
                    + " - "
                    + e.getMessage());
        }
        if (cursor != null && cursor.getCount() == 1) {
            try {
                cursor.moveToFirst();
                String favoriteString =
                        cursor.getString(cursor.getColumnIndex("track_favorite"));
                // parseBoolean gives true only for "true" in any case and false for null, matching
                // the "true"/"false" text written by addTrackItem.
                toReturn = Boolean.parseBoolean(favoriteString);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error when trying to get favorite value");
            }

        }
        // Closed on every path where the query returned a cursor, including the error and
        // wrong-count paths.
        if (cursor != null) {
            cursor.close();
        }
        return toReturn;
    }

    /**
     * Updates the existing track row found by track_id. A track not stored yet is inserted and gets
     * a new match row dated now.
     */
    public void updateFavoriteOrInsertMediaItem(final MediaItem item) {
        log("addMediaItem()");
        ContentValues values = new ContentValues();

        // The int is whatever the provider's update returns for rows matching track_id. The nested
        // helpers have already inserted fresh album, artist, artwork and content-provider rows
        // before that update runs.
        int trackId = addOrUpdateTrackItem(item.getTrackItem(),
                item.getBranding(),
                item.getProvider());

        // addOrUpdateTrackItem returns the provider's result: the new row id for an inserted track,
        // and 0 when an existing row was updated, which then gets no match row.
        if (trackId != 0) {
            values.put("geo_longitude", item.getLongitude());
            values.put("geo_latitude", item.getLatitude());
            // A missing, empty or "0" id is replaced by a name-based id. For example, artist "A",
            // track "B" and no album give "AB". A null track title concatenates as "null".
            if (item.getId() == null || item.getId().equals("") || item.getId().equals("0")) {
                String albumName = item.getTrackItem().getAlbumItem() != null
                        ? item.getTrackItem().getAlbumItem().getTitle() : "";
                String trackName = item.getTrackItem().getTitle();
                String artistName = item.getTrackItem().getArtistItem() != null
                        ? item.getTrackItem().getArtistItem().getTitle() : "";
                values.put("match_id",
                        createMatchID(artistName, trackName, albumName));
            } else {
                values.put("match_id", item.getId());
            }

            values.put("match_date",
                    FeedDateParser.formatDate(System.currentTimeMillis()));
            values.put("match_track_key", "" + trackId);
            log("values: " + values.toString());

            contentResolver.insert(HistoryProviderInternal.MATCH_URI, values);
        }
    }

    /**
     * Concatenates artist, track and album names with no separator. A result longer than 100
     * characters is cut to its first 99, so 150 characters become 99, while exactly 100 are kept.
     */
    private String createMatchID(final String artistName, final String trackName, final String albumName) {
        String paramString = artistName + trackName + albumName;
        if (paramString.length() > 100) {
            paramString = paramString.substring(0, 99);
        }
        return new String(paramString);
    }

    /**
     * Each related item is inserted before the track so its row id can be stored as a key. A null
     * item is replaced by an empty placeholder, so one new row per related table is written on
     * every call.
     */
    public int addTrackItem(
            final TrackItem item,
            final String branding,
            final String provider) {
        Uri uri;
        ContentValues values = new ContentValues();

        values.put("track_id", item.getId());
        values.put("track_public_id", item.getPublicId());
        values.put("track_no", item.getTrackNo());
        values.put("track_title", item.getTitle());
        values.put("track_rank", item.getRank());
        values.put("track_spotify", item.getSpotifyID());
        values.put("track_pnid", item.getPnid());
        values.put("track_isrc", item.getIsrc());
        values.put("track_user_rating", item.getUserRating());
        values.put("track_community_rating", item.getCommunityRating());

        values.put("track_branding", branding);
        values.put("track_provider", provider);

        if (item.getAlbumItem() != null) {
            values.put("track_album_key",
                    addAlbumData(item.getAlbumItem()));
        } else {
            values.put("track_album_key",
                    addAlbumData(getEmptyAlbumItem()));
        }

        if (item.getArtistItem() != null) {
            values.put("track_artist_key",
                    addArtistData(item.getArtistItem()));
        } else {
            values.put("track_artist_key",
                    addArtistData(getEmptyArtistItem()));
        }

        if (item.getArtworkItem() != null) {
            values.put("track_artwork_key",
                    addArtworkData(item.getArtworkItem()));
        } else {
            values.put("track_artwork_key",
                    addArtworkData(getEmptyArtworkItem()));
        }

        if (item.getContentProviderItem() != null) {
            values.put("track_content_provider_key",
                    addContentProviderData(item.getContentProviderItem()));
        } else {
            values.put("track_content_provider_key",
                    addContentProviderData(getEmptyContentProviderItem()));
        }

        // Stored as the text "true" or "false", which getFavoriteValueForTrack parses back.
        values.put("track_favorite", "" + item.isFavorite());

        // If the provider returns null or a Uri whose second segment is not numeric, the return
        // line throws.
        uri = contentResolver.insert(HistoryProviderInternal.TRACK_URI, values);

        // The row id is read from path segment index 1. A path made of a table segment followed by
        // 42 returns 42.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /**
     * Builds the same values as addTrackItem but writes them with update on rows whose track_id
     * equals the item's id. The related rows are still newly inserted on each call, whether or not
     * a track row matches.
     */
    public int addOrUpdateTrackItem(
            final TrackItem item,
            final String branding,
            final String provider) {
        ContentValues values = new ContentValues();

        values.put("track_id", item.getId());
        values.put("track_public_id", item.getPublicId());
        values.put("track_no", item.getTrackNo());
        values.put("track_title", item.getTitle());
        values.put("track_rank", item.getRank());
        values.put("track_spotify", item.getSpotifyID());
        values.put("track_pnid", item.getPnid());
        values.put("track_isrc", item.getIsrc());
        values.put("track_user_rating", item.getUserRating());
        values.put("track_community_rating", item.getCommunityRating());

        values.put("track_branding", branding);
        values.put("track_provider", provider);

        if (item.getAlbumItem() != null) {
            values.put("track_album_key",
                    addAlbumData(item.getAlbumItem()));
        } else {
            values.put("track_album_key",
                    addAlbumData(getEmptyAlbumItem()));
        }

        if (item.getArtistItem() != null) {
            values.put("track_artist_key",
                    addArtistData(item.getArtistItem()));
        } else {
            values.put("track_artist_key",
                    addArtistData(getEmptyArtistItem()));
        }

        if (item.getArtworkItem() != null) {
            values.put("track_artwork_key",
                    addArtworkData(item.getArtworkItem()));
        } else {
            values.put("track_artwork_key",
                    addArtworkData(getEmptyArtworkItem()));
        }

        if (item.getContentProviderItem() != null) {
            values.put("track_content_provider_key",
                    addContentProviderData(item.getContentProviderItem()));
        } else {
            values.put("track_content_provider_key",
                    addContentProviderData(getEmptyContentProviderItem()));
        }

        values.put("track_favorite", "" + item.isFavorite());
        // The selection argument is String.valueOf of the id, so a null id becomes the text
        // "null".
        return contentResolver.update(HistoryProviderInternal.TRACK_URI,
                values,
                "track_id=?",
                new String[] {String.valueOf(item.getId())});
    }

    /**
     * Inserts a new album row on each call without looking for an existing one, and returns its
     * row id from path segment 1.
     */
    public int addAlbumData(final AlbumItem item) {
        Uri uri;
        ContentValues values = new ContentValues();
        values.put("album_id", item.getId());
        values.put("album_label", item.getLabel());
        values.put("album_title", item.getTitle());
        values.put("album_year", item.getYear());
        uri = contentResolver.insert(HistoryProviderInternal.ALBUM_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /**
     * Follows the same insert-then-parse pattern as addAlbumData. addContentProviderData and
     * addArtworkData below do the same for their tables.
     */
    public int addArtistData(final ArtistItem item) {
        Uri uri;
        ContentValues values = new ContentValues();
        values.put("artist_id", item.getId());
        values.put("artist_title", item.getTitle());
        uri = contentResolver.insert(HistoryProviderInternal.ARTIST_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    public int addContentProviderData(final ContentProviderItem item) {
        Uri uri;
        ContentValues values = new ContentValues();
        values.put("content_provider_id", item.getId());
        values.put("content_provider_title", item.getTitle());
        uri = contentResolver.insert(HistoryProviderInternal.CONTENT_PROVIDER_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    public int addArtworkData(final ArtworkItem item) {
        Uri uri;
        ContentValues values = new ContentValues();
        values.put("artwork_id", item.getId());
        values.put("artwork_size", item.getSize());
        values.put("artwork_type", item.getType());
        values.put("artwork_url", item.getUrl());
        uri = contentResolver.insert(HistoryProviderInternal.ARTWORK_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /**
     * Placeholder with empty-string fields, so a track without an artist still gets a real artist
     * row and key. The three helpers below serve album, artwork and content provider the same way.
     */
    private ArtistItem getEmptyArtistItem() {
        ArtistItem toReturn = new ArtistItem();
        toReturn.setId("");
        toReturn.setTitle("");
        return toReturn;
    }

    private ContentProviderItem getEmptyContentProviderItem() {
        ContentProviderItem toReturn = new ContentProviderItem();
        toReturn.setId("");
        toReturn.setTitle("");
        return toReturn;
    }

    private ArtworkItem getEmptyArtworkItem() {
        ArtworkItem toReturn = new ArtworkItem();
        toReturn.setId("");
        toReturn.setType("");
        toReturn.setSize("");
        toReturn.setUrl("");
        return toReturn;
    }

    private AlbumItem getEmptyAlbumItem() {
        AlbumItem toReturn = new AlbumItem();
        toReturn.setId("");
        toReturn.setLabel("");
        toReturn.setTitle("");
        toReturn.setYear("");
        return toReturn;
    }

    /**
     * Copies rows by column position, not by name, and reads every value as a string. The source
     * needs at least the 33 listed columns, and any extra trailing columns are ignored.
     */
    public Cursor buildCursor(final Cursor c) {
        String[] columnNames = getColumnNames();
        MatrixCursor matrix = new MatrixCursor(columnNames);
        // The do-while reads the current row before testing moveToNext, so the source cursor is
        // expected to hold at least one row.
        c.moveToFirst();
        do {
            MatrixCursor.RowBuilder builder = matrix.newRow();
            for (int i = 0; i < columnNames.length; i++) {
                builder.add(c.getString(i));
            }
        } while (c.moveToNext());
        // The source cursor is closed here, so the caller must use only the returned MatrixCursor
        // afterwards.
        c.close();
        return matrix;
    }

    // Column order must match the column order of the cursor given to buildCursor
    private String[] getColumnNames() {
        // A new array is built on each call, so buildCursor cannot alter a shared list.
        return new String[] {
                "_id",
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
                "track_match_id"
        };
    }

    /**
     * Sends messages to ModelImpl.log under this class's LOG_TAG.
     */
    protected void log(final String string) {
        ModelImpl.log(LOG_TAG, string);
    }
}
