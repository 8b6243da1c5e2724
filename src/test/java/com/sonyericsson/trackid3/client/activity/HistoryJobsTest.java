/*
 * Exercises the history list against the test backend. It covers entries heard elsewhere and
 * restored under this SIM, opening an entry's details, deleting one or all entries both here and
 * on the backend, marking a favourite, and the help and legal menu items. A child screen is opened
 * from the intent a tap starts and driven. Its result code is then handed back to the history
 * activity with receiveResult, and the test polls until the list and the backend agree.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

import java.util.List;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The history list, its entries, deleting them, restoring them from the backend and the favourite star. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @Rule
    public final Backend backend = new Backend(true);

    @Before
    public void setUp() throws Exception {
        Steps.start();
    }

    /** Opens a row (below the record button that heads the list on this screen) and returns what it shows. */
    private static Intent openRow(HistoryActivity history, int row) {
        // List position 0 is the record header, so entry N sits at position N + 1. For example,
        // openRow(history, 1) clicks position 2, the second entry.
        return Steps.tap(history, () -> history.getListView().performItemClick(null, row + 1, 0));
    }

    private List<String> backendHistory() {
        // The backend keys the history by the SHA-1 of the device's IMSI, so the same encoding is
        // used to read what it holds.
        return backend.history(SHA1.encode(Device.IMSI));
    }

    @Test
    public void newSimRestoresTheHistoryNewestFirstWithCoverArt() throws Exception {
        Steps.heardElsewhere(440, 220);
        HistoryActivity history = Steps.restored(2);
        String screen = Screen.of(history);
        // Comparing the two rows' positions proves the newest-first order: Hum must come before
        // Concert A.
        assertTrue(screen, screen.indexOf("[row] Hum | The Hertz") < screen.indexOf("[row] Concert A | Tone Poets"));
        // Waits for a width of 60, a 120-pixel cover at half size, which the 96-pixel placeholder
        // never matches. The wait therefore ends only once real cover art is bound.
        Device.idleUntil(() -> cover(history.getListAdapter().getView(0, null, history.getListView())) == 60);
    }

    /**
     * The width of the art a row shows: the app decodes the backend's 120-pixel covers at half size;
     * its placeholder is 96 pixels wide.
     */
    private static int cover(View row) {
        // The cast assumes the icon holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void nothingIsRestoredInAirplaneMode() throws Exception {
        Steps.heardElsewhere(440);
        // With airplane mode on, opening history and the chart restores nothing. The mode is then
        // turned off and the chart visited again, after which the single entry arrives.
        Device.setAirplaneMode(true);
        HistoryActivity history = Steps.open(HistoryActivity.class);
        Steps.chart();
        // Lets pending work run first, so a zero count is not just a restore still under way.
        Screen.settle();
        assertEquals(0, history.getListAdapter().getCount());
        Device.setAirplaneMode(false);
        Steps.chart();
        Device.idleUntil(() -> history.getListAdapter().getCount() == 1);
    }

    @Test
    public void anEntryOpensItsDetailsWithDelete() throws Exception {
        Steps.heardElsewhere(440, 220);
        Intent intent = openRow(Steps.restored(2), 1);
        // Opened from history, the intent carries history=true, and the details screen shows
        // Delete alongside the track.
        assertTrue(intent.getBooleanExtra("history", false));
        TrackDetailsActivity details = Steps.open(TrackDetailsActivity.class, intent);
        Screen.assertShows(details, "Concert A", "Tone Poets", "Pure Tones", "Delete");
    }

    @Test
    public void deletingAnEntryRemovesItHereAndOnTheBackend() throws Exception {
        Steps.heardElsewhere(440, 220);
        HistoryActivity history = Steps.restored(2);
        Intent intent = openRow(history, 0);
        TrackDetailsActivity details = Steps.open(TrackDetailsActivity.class, intent);
        // The first delete is cancelled with the negative button and must leave the screen open;
        // only the second, confirmed one finishes it.
        details.findViewById(R.id.ti_button_delete).performClick();
        Screen.assertShows(details, "Delete this track from the history?");
        Steps.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(details.isFinishing());
        details.findViewById(R.id.ti_button_delete).performClick();
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        // Passes the details screen's result code back to history, so history reloads its list
        // from it.
        shadowOf(history).receiveResult(intent, shadowOf(details).getResultCode(), null);
        Device.idleUntil(() -> history.getListAdapter().getCount() == 1 && backendHistory().size() == 1);
        Screen.assertShows(history, "[row] Concert A | Tone Poets");
        // Row 0, Hum, was deleted, so only one id is left on the backend.
        assertEquals(List.of("tr1"), backendHistory());
    }

    @Test
    public void deletingAllEmptiesTheHistoryHereAndOnTheBackend() throws Exception {
        Steps.heardElsewhere(440, 220);
        HistoryActivity history = Steps.restored(2);
        RoboMenu menu = new RoboMenu(history);
        // onPrepareOptionsMenu is called directly on a RoboMenu to read the label the menu would
        // show.
        history.onPrepareOptionsMenu(menu);
        assertEquals("Delete all", menu.findItem(R.id.delete).getTitle().toString());
        Intent intent = Steps.tap(history, () -> Steps.menu(history, R.id.delete));
        // Delete all opens a separate screen listing every entry. Confirming there finishes it,
        // and its result is handed back to history in the same way.
        HistoryDeleteActivity delete = Steps.open(HistoryDeleteActivity.class, intent);
        Screen.assertShows(delete, "[row] Hum | The Hertz", "[row] Concert A | Tone Poets");
        Steps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(delete.isFinishing());
        shadowOf(history).receiveResult(intent, shadowOf(delete).getResultCode(), null);
        Device.idleUntil(() -> history.getListAdapter().getCount() == 0 && backendHistory().isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void theStarMarksAFavourite() throws Exception {
        MarketHelper.getInstance().setFacebookEnabled(false);
        Steps.heardElsewhere(440);
        HistoryActivity history = Steps.restored(1);
        Intent intent = openRow(history, 0);
        TrackDetailsActivity details = Steps.open(TrackDetailsActivity.class, intent);
        details.findViewById(R.id.favorite).performClick();
        shadowOf(history).receiveResult(intent, shadowOf(details).getResultCode(), null);
        // The row view is rebuilt from the adapter on each poll, so the star's visibility follows
        // the adapter's current data.
        Device.idleUntil(() -> history.getListAdapter().getView(0, null, history.getListView())
                .findViewById(R.id.favorite).getVisibility() == View.VISIBLE);
    }

    @Test
    public void helpAndLegalOpenFromTheMenu() {
        HistoryActivity history = Steps.open(HistoryActivity.class);
        Steps.menu(history, R.id.help);
        Screen.assertShows(history, "Help", "Recognise a song");
        Steps.menu(history, R.id.legal);
        Screen.assertShows(history, "Legal", "Song ID identifies music with a recording made by this phone.");
    }
}
