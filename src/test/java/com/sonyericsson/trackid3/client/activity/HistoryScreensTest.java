package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import backend.BackendServer;
import device.Device;
import device.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        Device.setUp();
        assertEquals(null, Device.init());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void emptyHistoryShowsTheWelcome() {
        HistoryActivity history = open(HistoryActivity.class);
        Screen.settle();
        assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, history.getListView().getVisibility());
        Screen.assertShows(history, "Record",
                "Hold your phone close to the music and press Record to find out which song is playing.");
    }

    @Test
    public void historyDeleteAsksBeforeDeletingAll() {
        open(HistoryActivity.class);
        Screen.settle();
        HistoryDeleteActivity delete = open(HistoryDeleteActivity.class);
        Screen.assertShows(delete, "[row] Delete all", "Delete all tracks from the history?", "Yes", "No");
    }
}
