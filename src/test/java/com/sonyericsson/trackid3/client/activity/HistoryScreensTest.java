/*
 * Checks two screens with an empty history: the welcome shown in place of the list, and the
 * confirmation HistoryDeleteActivity asks before deleting all. Both tests open the history screen
 * first and settle pending work before checking.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import device.Backend;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

    @Rule
    public final Backend backend = new Backend(true);

    /** The history screen is a tab of the main screen, which tells it the screen's density. */
    @Before
    public void setUp() {
        Steps.start();
    }

    @Test
    public void emptyHistoryShowsTheWelcome() {
        HistoryActivity history = Steps.open(HistoryActivity.class);
        // Settling first lets the history find it has no entries. Only then are the empty view
        // shown and the list hidden.
        Screen.settle();
        assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, history.getListView().getVisibility());
        Screen.assertShows(history, "Record",
                "Hold your phone close to the music and press Record to find out which song is playing.");
    }

    @Test
    public void historyDeleteAsksBeforeDeletingAll() {
        Steps.open(HistoryActivity.class);
        Screen.settle();
        // Opened with no entries, the delete screen still offers Delete all and asks its question
        // with Yes and No.
        HistoryDeleteActivity delete = Steps.open(HistoryDeleteActivity.class);
        Screen.assertShows(delete, "[row] Delete all", "Delete all tracks from the history?", "Yes", "No");
    }
}
