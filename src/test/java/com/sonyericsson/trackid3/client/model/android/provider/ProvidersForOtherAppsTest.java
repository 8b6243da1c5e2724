/*
 * Exercises, under Robolectric and a Backend rule, the three ways another app reaches this one:
 * the exported history provider guarded by one permission, the recognition broadcast carrying
 * history URIs, and the like service answered over a Messenger. Provider rows are built bottom-up:
 * album, artist, artwork and content provider first, then a track holding their keys, then a match
 * holding the track key, so each insert refers to ids parsed from URIs returned earlier. The
 * helpers turn name/value pairs into ContentValues and turn returned URIs into ids, collection
 * URIs, row counts and joined track rows.
 */
package com.sonyericsson.trackid3.client.model.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.RecognitionUI;
import com.sonyericsson.trackid3.client.model.android.service.FacebookLikeService;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;

import device.Backend;
import device.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app offers other apps: its history provider, the recognition broadcast and the Facebook like service. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersForOtherAppsTest {

    /**
     * The same permission name is expected as the provider's read permission, its write permission
     * and a permission the package declares.
     */
    private static final String PERMISSION = "com.sonyericsson.permission.trackid3.HISTORY";

    @Rule
    public final Backend backend = new Backend();

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void historyProviderLetsOtherAppsReadAndWriteTheHistoryUnderItsPermission() throws Exception {
        // Looks the provider up by its authority through the package manager, so the exported flag
        // and permissions are read from the provider's registered info.
        ProviderInfo info = app.getPackageManager().resolveContentProvider(HistoryProvider.PROVIDER_NAME, 0);
        assertTrue(info.exported);
        assertEquals(PERMISSION, info.readPermission);
        assertEquals(PERMISSION, info.writePermission);
        assertEquals(PERMISSION, app.getPackageManager().getPermissionInfo(PERMISSION, 0).name);

        Uri album = insert(HistoryProvider.ALBUM_URI, "album_id", "al1", "album_title", "Pure Tones");
        // Inserting the same album_id a second time returns the same item URI, so repeated inserts
        // of one album do not add rows.
        assertEquals(album, insert(HistoryProvider.ALBUM_URI, "album_id", "al1", "album_title", "Pure Tones"));
        Uri artist = insert(HistoryProvider.ARTIST_URI, "artist_id", "ar1", "artist_title", "Tone Poets");
        Uri artwork = insert(HistoryProvider.ARTWORK_URI, "artwork_id", "al1", "artwork_url", "cover");
        Uri provider = insert(HistoryProvider.CONTENT_PROVIDER_URI,
                "content_provider_id", "cp1", "content_provider_title", "backend");
        // The track row links to the other rows by the numeric keys parsed from their item URIs,
        // not by their string ids.
        Uri track = insert(HistoryProvider.TRACK_URI, "track_id", "tr1", "track_title", "Concert A",
                "track_album_key", key(album), "track_artist_key", key(artist),
                "track_artwork_key", key(artwork), "track_content_provider_key", key(provider));
        Uri match = insert(HistoryProvider.MATCH_URI, "match_id", "m1", "match_date", "2020-01-01T10:00:00Z",
                "match_track_key", key(track));
        // Each item URI must give exactly one row, and so must its collection URI, since only one
        // row of each kind exists here.
        for (Uri uri : new Uri[] {album, artist, artwork, provider, match}) {
            assertEquals(uri.toString(), 1, count(uri));
            assertEquals(uri.toString(), 1, count(collection(uri)));
        }
        assertEquals("Concert A|Tone Poets|Pure Tones", row(HistoryProvider.TRACK_URI));
        assertEquals("Concert A|Tone Poets|Pure Tones", row(track));
        // The expected MIME type ends with a space, and the comparison is exact.
        assertEquals("vnd.sonyericsson.cursor.item/vnd.trackid3.history.track ", resolver.getType(track));

        // update is an upsert by track_id on the collection
        assertEquals(0, resolver.update(HistoryProvider.TRACK_URI, values("track_id", "tr1", "track_favorite", "true"),
                "track_id = ?", new String[] {"tr1"}));
        // The update above matched tr1, returned 0 and still stored track_favorite; an unknown
        // track_id is inserted and the call returns the new row's key, here one past tr1's key,
        // rather than a count of changed rows.
        assertEquals(key(track) + 1, resolver.update(HistoryProvider.TRACK_URI, values("track_id", "tr2"), null, null));
        // Sorting by _id puts tr1 first, so the first row shows whether track_favorite was saved.
        Cursor c = resolver.query(HistoryProvider.TRACK_URI, new String[] {"track_favorite"}, null, null, "_id");
        c.moveToFirst();
        assertEquals("true", c.getString(0));
        c.close();
        // An update through a match item URI changes nothing and returns 0.
        assertEquals(0, resolver.update(match, values("match_id", "m2"), null, null));

        // collections delete nothing; deleting the last match removes its track and the parts only it used
        for (Uri uri : new Uri[] {HistoryProvider.MATCH_URI, HistoryProvider.TRACK_URI, HistoryProvider.ALBUM_URI}) {
            assertEquals(0, resolver.delete(uri, null, null));
        }
        // Deleting the match item URI reports one row, yet the count loop below shows the track
        // and every part it used were removed as well.
        assertEquals(1, resolver.delete(match, null, null));
        for (Uri uri : new Uri[] {track, album, artist, artwork, provider, match}) {
            assertEquals(uri.toString(), 0, count(uri));
        }
    }

    @Test
    public void recognitionBroadcastsBothHistoryUrisOfTheTrackAndStoresTheHelloStores() {
        Device.hear(440);
        // Device.init returns null when startup succeeds, which the recognition below needs.
        assertNull(Device.init());
        List<String> uris = new ArrayList<String>();
        // The receiver only records the uri extra of each broadcast; the list is effectively
        // final, so the anonymous class can capture it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                uris.add(intent.getStringExtra("uri"));
            }
        }, new IntentFilter("com.sonyericsson.trackid.intent.action.music.RECOGNITION"));
        RecognitionUI ui = new Ui();
        ApplicationManager.getInstance().getRecognitionManager(ui, app).start(ui);
        // Recognition runs asynchronously, so the main loop is idled until two broadcasts have
        // arrived: the first with an internal track URI, the second with a public one.
        Device.idleUntil(() -> uris.size() == 2);

        assertTrue(uris.get(0).startsWith(HistoryProviderInternal.TRACK_URI + "/"));
        assertTrue(uris.get(1).startsWith(HistoryProvider.TRACK_URI + "/"));
        for (String uri : uris) {
            // Both URIs must resolve to the same track, artist and album titles.
            assertEquals("Concert A|Tone Poets|Pure Tones", row(Uri.parse(uri)));
        }
        // The recognition also stores the store list, whose first entry is read back through
        // StoreHelper.
        assertEquals("Music Shop", new StoreHelper(app).getStores(null).get(0).getTitle());
    }

    @Test
    public void facebookLikeServiceTellsABoundClientWhetherLikesAreAllowed() throws Exception {
        // With no account of the Facebook account type the service answers FB_LIKE_NOT_ALLOWED;
        // once one is added through the Robolectric shadow it answers FB_LIKE_ALLOWED.
        assertEquals(FacebookLikeService.FB_LIKE_NOT_ALLOWED, askLikeAllowed());
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", FacebookLikeService.FACEBOOK_ACCOUNT_TYPE));
        assertEquals(FacebookLikeService.FB_LIKE_ALLOWED, askLikeAllowed());
    }

    /** Binds the service as a client app does, sends REQUEST_FB_LIKE_ALLOWED and waits for the reply. */
    private int askLikeAllowed() throws RemoteException {
        // One-element arrays let the anonymous connection and handler hand results back; -1 means
        // no reply has come yet, and the wait ends once msg.what overwrites it.
        final int[] reply = {-1};
        final Messenger[] service = new Messenger[1];
        app.bindService(new Intent().setComponent(new ComponentName(app, FacebookLikeService.class)),
                new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        service[0] = new Messenger(binder);
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, so the loop is idled until onServiceConnected has
        // wrapped the binder in a Messenger.
        Device.idleUntil(() -> service[0] != null);
        Message request = Message.obtain(null, FacebookLikeService.REQUEST_FB_LIKE_ALLOWED);
        // The reply handler runs on the main looper, so the reply is only seen while that looper
        // is being idled below.
        request.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.what;
            }
        });
        service[0].send(request);
        Device.idleUntil(() -> reply[0] != -1);
        return reply[0];
    }

    private Uri insert(Uri uri, Object... pairs) {
        return resolver.insert(uri, values(pairs));
    }

    /**
     * Pairs alternate name and value: even indexes are cast to String keys and odd ones are stored
     * through String.valueOf, so long keys become text; an odd-length array throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * ContentUris.parseId reads the last path segment as a long, which is the row key of an
     * inserted item.
     */
    private static long key(Uri uri) {
        return ContentUris.parseId(uri);
    }

    private static Uri collection(Uri item) {
        // Drops the last path segment, so an item URI ending in album/5 becomes the album
        // collection URI.
        return Uri.parse(item.toString().substring(0, item.toString().lastIndexOf('/')));
    }

    private int count(Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String row(Uri track) {
        Cursor c = resolver.query(track, null, null, null, null);
        // Fails with the URI as the message when the query returns no row, instead of failing
        // later on getString.
        assertTrue(track.toString(), c.moveToFirst());
        String row = String.join("|", c.getString(c.getColumnIndex("track_title")),
                c.getString(c.getColumnIndex("artist_title")), c.getString(c.getColumnIndex("album_title")));
        c.close();
        return row;
    }

    /** The screen a recognition reports to. */
    private static class Ui implements RecognitionUI {
        public void startRecognition(Context context) {
        }

        public void error(String id, String description) {
        }

        public void identifying() {
        }

        public void recording() {
        }

        public void cancelling() {
        }

        public void match(MediaItem mediaItem) {
        }

        public void noMatch(String id, String description) {
        }

        public void silent(String id, String description) {
        }
    }
}
