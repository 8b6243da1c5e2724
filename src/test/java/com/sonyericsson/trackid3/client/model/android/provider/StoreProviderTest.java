/*
 * Checks that StoreHelper.saveStoreItems writes stores that StoreProvider.STORE_URI returns sorted
 * by store_name. Stores that share a name keep only one row, and each save replaces every row
 * written by the save before it. titles() joins the store_title column with commas and shows a
 * missing title as "null".
 */
package com.sonyericsson.trackid3.client.model.android.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;

import device.Device;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreProviderTest {

    @Test
    public void keepsOneRowPerStoreNameAndReplacesTheStoresOnEachSave() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        StoreHelper.saveStoreItems(app, stores(store("web", "musicshop", "Music Shop"),
                store("web", "musicshop", "Music Shop 2"), store("intent", "player", null),
                store("chapi", "ringtones", "Ringtones")));
        // Four stores in, two rows out: musicshop keeps the first of its two titles, player keeps
        // its null title, and the chapi ringtones store is not stored; sorting by name puts
        // musicshop before player.
        assertEquals("Music Shop,null", titles(app));

        StoreHelper.saveStoreItems(app, stores(store("web", "tunes", "Tunes")));
        // The second save leaves only its own store, with no rows from the first save.
        assertEquals("Tunes", titles(app));
    }

    private static Vector<StoreItem> stores(StoreItem... items) {
        Vector<StoreItem> v = new Vector<StoreItem>();
        for (StoreItem item : items) {
            v.add(item);
        }
        return v;
    }

    private static StoreItem store(String type, String name, String title) {
        StoreItem item = new StoreItem();
        item.setType(type);
        item.setName(name);
        item.setTitle(title);
        return item;
    }

    private static String titles(Application app) {
        Cursor c = app.getContentResolver().query(StoreProvider.STORE_URI, null, null, null, "store_name");
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) {
            // StringBuilder.append writes a null title as the text "null", which is why the
            // expected string contains it.
            b.append(b.length() > 0 ? "," : "").append(c.getString(c.getColumnIndex("store_title")));
        }
        c.close();
        return b.toString();
    }
}
