/*
 * Tests the server side of the user's history and usage. Before each test, a recognition of a 440
 * tone must match Concert A, because a match makes the user known to the server; setup then waits
 * for two history refreshes. The test class is the HistoryUI callback and counts every refresh in
 * refreshes. serverHistory reads the server's match ids directly through HistoryHandler, so the
 * tests can compare local and server state.
 */
package com.sonyericsson.trackid3.client.model.android.manager.history;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.manager.recognition.ScreenUI;
import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.android.task.user.UpdateUsageTask;
import com.sonyericsson.trackid3.client.model.domain.MediaItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.handler.history.HistoryHandler;

import device.Backend;
import device.Device;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's history and usage on the server, after a match has made the user known there. */
@RunWith(RobolectricTestRunner.class)
public class UserHistoryTest implements HistoryUI {

    @Rule
    public final Backend server = new Backend(true);

    private Application app;
    private ApplicationManager manager;
    private HistoryManager history;
    /**
     * Raised by both callbacks; the tests wait for an exact value, so each further refresh a test
     * triggers raises its target by one.
     */
    private volatile int refreshes;
    /**
     * Starts false for each test instance and is set only by historyEmpty.
     */
    private volatile boolean empty;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = ApplicationManager.getInstance();
        history = manager.getHistoryManager(this);
        Device.hear(440);
        assertEquals("match Concert A", ScreenUI.identify().outcome);
        // The history is refreshed once the restore that the recognition started is done, and once for the match.
        Device.idleUntil(() -> refreshes == 2);
    }

    @Test
    public void theServerHistoryIsRestoredIntoAnEmptyDatabase() {
        // The local match table is emptied and KEY_HISTORY_DONE is cleared before restoreHistory
        // runs, so any rows found afterwards must come from the server.
        app.getContentResolver().delete(HistoryProviderInternal.MATCH_URI, null, null);
        Storage.set(app, Storage.KEY_HISTORY_DONE, false);
        manager.restoreHistory();
        // Setup left refreshes at 2, so the restore's refresh brings it to 3.
        Device.idleUntil(() -> refreshes == 3);
        Cursor c = tracks();
        c.moveToFirst();
        assertEquals("Concert A m1", c.getString(c.getColumnIndex("track_title")) + " "
                + c.getString(c.getColumnIndex("match_id")));
    }

    @Test
    public void aDeletedMatchAndThenTheWholeHistoryAreDeletedOnTheServer() {
        Device.hear(330);
        assertEquals("match Low E", ScreenUI.identify().outcome);
        // After two matches the server history lists m1, then m2.
        assertEquals("m1 m2", serverHistory());
        Cursor c = app.getContentResolver().query(HistoryProviderInternal.TRACK_URI, null, "match_id=?",
                new String[] {"m1"}, null);
        c.moveToFirst();
        // deleteTrack takes the local track_match_id and the server match id m1, both from the
        // same row.
        history.deleteTrack(c.getInt(c.getColumnIndex("track_match_id")), "m1");
        // The server deletion happens asynchronously, so the test waits until only m2 is left; the
        // local table must then hold one track.
        Device.idleUntil(() -> serverHistory().equals("m2"));
        assertEquals(1, tracks().getCount());

        history.deleteAllTracks();
        // Deleting everything must both empty the server history and report historyEmpty.
        Device.idleUntil(() -> serverHistory().isEmpty() && empty);
    }

    @Test
    public void aStoreVisitIsReportedAsTheUsersUsage() {
        new UpdateUsageTask(app).execute("tr1", "download", "Music Shop");
        Device.idleUntil(() -> server.usage().size() == 1);
        // The server's usage entry starts with u1, followed by the task's three arguments in
        // order.
        assertEquals("[u1, tr1, download, Music Shop]", Arrays.toString(server.usage().get(0)));
    }

    private Cursor tracks() {
        return app.getContentResolver().query(HistoryProviderInternal.TRACK_URI, null, null, null, null);
    }

    /** The match ids of the user's history on the server, read as the history restore reads them. */
    private String serverHistory() {
        // The stored subscriber info is encoded into the user-id lookup URL; the returned user
        // then forms the path base + UserApiURL + user + "/" + HistoryURL.
        String base = ConfigurationHandler.getInstance().getConfigurationItem().getUrl();
        HistoryHandler handler = new HistoryHandler();
        String user = handler.getUserId(base + manager.getConfigProperty("UserIdRetrievalURL")
                + Utils.encode(Storage.getString(app, Storage.KEY_SUBSCRIBER_INFO)));
        Vector<?> items = handler.getHistory(base + manager.getConfigProperty("UserApiURL") + user + "/"
                + manager.getConfigProperty("HistoryURL"));
        StringBuilder b = new StringBuilder();
        for (Object item : items) {
            b.append(b.length() > 0 ? " " : "").append(((MediaItem) item).getId());
        }
        return b.toString();
    }

    public void historyLoaded(Cursor historyCursor) {
        refreshes++;
    }

    public void historyEmpty(String message) {
        refreshes++;
        empty = true;
    }
}
