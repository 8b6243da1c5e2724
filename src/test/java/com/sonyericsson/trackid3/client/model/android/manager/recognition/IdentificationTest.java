/*
 * Drives recognition through ScreenUI.identify after Device.hear sets the tone, and checks the
 * outcome text that ScreenUI records. A 440 tone matches Concert A and stores the match in the
 * history provider under the same match id, leaving two stores saved. A 1000 tone gives no match
 * with id 2001, and a tone of 0 is reported as silent with id 2002.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.sonyericsson.trackid3.client.model.android.provider.HistoryProviderInternal;
import com.sonyericsson.trackid3.client.model.android.provider.StoreProvider;

import device.Backend;
import device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Hello and recognition through the recognition manager, as the record button starts them. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationTest {

    @Rule
    public final Backend server = new Backend(true);

    @Test
    public void theToneIsMatchedAndStoredAndTheHelloStoresAreSaved() {
        Device.hear(440);
        ScreenUI ui = ScreenUI.identify();
        assertEquals("match Concert A", ui.outcome);
        assertEquals("Tone Poets", ui.match.getTrackItem().getArtistItem().getTitle());
        Cursor history = query(HistoryProviderInternal.TRACK_URI);
        history.moveToFirst();
        assertEquals("Concert A", history.getString(history.getColumnIndex("track_title")));
        assertEquals(ui.match.getId(), history.getString(history.getColumnIndex("match_id")));
        // No chart or store request is made in this test, so the two saved stores come with the
        // recognition itself.
        assertEquals(2, query(StoreProvider.STORE_URI).getCount());
    }

    @Test
    public void anUnknownToneIsNoMatchAndSilenceIsSilent() {
        Device.hear(1000);
        assertEquals("noMatch 2001", ScreenUI.identify().outcome);
        Device.hear(0);
        assertEquals("silent 2002", ScreenUI.identify().outcome);
    }

    /**
     * Queries every row of the given provider URI, with no projection, filter or sort order.
     */
    private static Cursor query(Uri uri) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
    }
}
