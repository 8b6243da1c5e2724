/*
 * Checks, under Robolectric, that the internal history provider shares one track row between two
 * matches of the same track, and removes that track with its album, artist, artwork and content
 * provider rows only when the last match using them is deleted. match() builds MediaItems that
 * differ only in their match id, so HistoryHelper stores both under one track. The test reads each
 * match key from the track query, deletes the matches one at a time through their item URIs, and
 * counts each table through the content resolver.
 */
package com.sonyericsson.trackid3.client.model.android.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.trackid3.client.model.android.helper.HistoryHelper;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryProviderInternalTest {

    private ContentResolver resolver;

    @Test
    public void keepsATrackWhileAMatchUsesItAndDeletesItsPartsWithTheLast() throws Exception {
        Device.setUp();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        HistoryHelper helper = new HistoryHelper(resolver);
        int track = helper.addMediaItem(match("m1"));
        // Both items carry track id tr1, so the second addMediaItem returns the same track key as
        // the first instead of adding a new track.
        assertEquals(track, helper.addMediaItem(match("m2")));

        Cursor c = resolver.query(HistoryProviderInternal.TRACK_URI, null, null, null, null);
        // The track collection is read as one row per match that points to a track, so two matches
        // of one track give two rows.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Concert A|Tone Poets|Pure Tones|2009|http://127.0.0.1:18089/images/cover/al1.png|Gracenote",
                String.join("|", text(c, "track_title"), text(c, "artist_title"), text(c, "album_title"),
                        text(c, "album_year"), text(c, "artwork_url"), text(c, "content_provider_title")));
        // track_match_id holds the key of the match behind each row; the two keys are used below
        // to delete each match through its item URI.
        long first = c.getLong(c.getColumnIndex("track_match_id"));
        c.moveToNext();
        long second = c.getLong(c.getColumnIndex("track_match_id"));
        c.close();

        resolver.delete(ContentUris.withAppendedId(HistoryProviderInternal.MATCH_URI, first), null, null);
        // With one match still pointing at the track, the track row and its album both survive the
        // first delete.
        assertEquals(1, count(HistoryProviderInternal.TRACK_URI));
        assertEquals(1, count(HistoryProviderInternal.ALBUM_URI));
        resolver.delete(ContentUris.withAppendedId(HistoryProviderInternal.MATCH_URI, second), null, null);
        // The URI string is the assertion message, so a failure names the table that still holds
        // rows.
        for (Uri uri : new Uri[] {HistoryProviderInternal.MATCH_URI, HistoryProviderInternal.ALBUM_URI,
                HistoryProviderInternal.ARTIST_URI, HistoryProviderInternal.ARTWORK_URI,
                HistoryProviderInternal.CONTENT_PROVIDER_URI}) {
            assertEquals(uri.toString(), 0, count(uri));
        }
        // The track table is read again with an explicit _id projection and sort order, which must
        // also come back empty.
        Cursor tracks = resolver.query(HistoryProviderInternal.TRACK_URI, new String[] {"_id"}, null, null, "_id");
        assertEquals(0, tracks.getCount());
    }

    private static MediaItem match(String id) {
        MediaItem item = new MediaItem();
        item.setId(id);
        item.setStatus("match");
        TrackItem track = item.getTrackItem();
        track.setId("tr1");
        track.setTitle("Concert A");
        track.getArtistItem().setId("ar1");
        track.getArtistItem().setTitle("Tone Poets");
        track.getAlbumItem().setId("al1");
        track.getAlbumItem().setTitle("Pure Tones");
        track.getAlbumItem().setYear("2009");
        track.getArtworkItem().setId("al1");
        track.getArtworkItem().setUrl("http://127.0.0.1:18089/images/cover/al1.png");
        track.getContentProviderItem().setId("cp1");
        track.getContentProviderItem().setTitle("Gracenote");
        return item;
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }

    /**
     * Closes the cursor before returning, so repeated counts in one test do not leave cursors
     * open.
     */
    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
