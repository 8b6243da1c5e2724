package com.sonyericsson.trackid3.client.model.android.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import com.rsane.enright.lang.Utils;
import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;
import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.domain.AndroidStoreItem;
import com.sonyericsson.trackid3.client.model.android.provider.StoreProvider;
import com.sonyericsson.trackid3.client.model.android.task.user.UpdateUsageTask;
import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helper class for interacting with {@link StoreItem} objects.
 * Provides methods for storing/retrieving from database as well
 * as the methods for using the stores provided by the user in the UI.
 */
public class StoreHelper {
    /**
     * TAG for logging.
     */
    private static final String LOG_TAG = "StoreHelper";

    private static final String EXTRAS_TRACK = "extras_track";
    private static final String EXTRAS_ALBUM = "extras_album";
    private static final String EXTRAS_ARTIST = "extras_artist";
    private static final String EXTRAS_ID = "extras_id";
    private static final String EXTRAS_ISRC = "extras_isrc";
    private static final String EXTRAS_SPOTIFY_ID = "extras_spotify";
    private static final String EXTRAS_PNID = "extras_pnid";
    private static final String EXTRAS_MCC = "extras_mcc";
    private static final String EXTRAS_MNC = "extras_mnc";
    private static final String EXTRAS_CMCC = "extras_cmcc";
    private static final String EXTRAS_CMNC = "extras_cmnc";
    private static final String EXTRAS_DEVICE = "extras_device";
    private static final String EXTRAS_LC = "extras_lc";

    private Activity activity;

    private Context context;

    /**
     * Constructs a new StoreHelper based on the supplied Activity.
     *
     * @param activity {@link Activity} with which this helper should associate.
     */
    public StoreHelper(Activity activity) {
        this.activity = activity;
        // The application context is kept for provider queries and usage tasks. The activity
        // itself is only needed to launch stores.
        this.context = activity.getApplicationContext();
    }

    /**
     * Constructs a new StoreHelper based on the supplied Context.
     * Visiting stores will not work when using this constructor.
     * Use {@link StoreHelper#StoreHelper(Activity)} to enable self.visitStore(..) functionality
     *
     * @param context {@link Context} with which this helper should associate.
     */
    public StoreHelper(Context context) {
        // With no activity, visitStore always returns false and logs.
        this.activity = null;
        this.context = context;
    }

    /**
     * @return true if there are stores stored in the content provider, else false.
     */
    public boolean hasStores() {
        // Opens its own cursor through the same three-attempt query as getStores.
        Cursor cursor = getStoresFromDb();
        if (cursor != null) {
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } else {
            return false;
        }
    }

    /**
     * Queries the underlying content provider for any stored stores and returns a list of
     * these stores.
     *
     * @param trackId the ID of the track which information is added automatically to the store.
     * This parameter will not be used if the list of stores is not empty.
     * @return a list containing Store objects from the underlying Content Provider
     */
    public List<AndroidStoreItem> getStores(final String trackId) {
        List<AndroidStoreItem> stores = new ArrayList<AndroidStoreItem>();
        Cursor cursor = getStoresFromDb();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AndroidStoreItem store = new AndroidStoreItem();
                    store.setName(cursor.getString(cursor
                            .getColumnIndex("store_name")));
                    store.setHref(cursor.getString(cursor
                            .getColumnIndex("store_href")));
                    store.setTitle(cursor.getString(cursor
                            .getColumnIndex("store_title")));
                    store.setUri(cursor.getString(cursor
                            .getColumnIndex("store_uri")));
                    store.setType(cursor.getString(cursor
                            .getColumnIndex("store_type")));
                    store.setExtras(cursor.getString(cursor
                            .getColumnIndex("store_extras")));
                    // Type is never null for stored rows, because saveStoreItems only inserts rows
                    // typed "intent" or "web". An "intent" row is never listed itself. It is
                    // replaced by one item per installed activity that handles its URI, which may
                    // be none.
                    if (store.getType().equals("intent")) {
                        addIntentShops(store, stores);
                    } else {
                        stores.add(store);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Track the fact that we didn't have any stores for this track
        if (stores.size() <= 0 && trackId != null) {
            try {
                UpdateUsageTask task = new UpdateUsageTask(context);
                task.execute(trackId, "download_empty", "");
            } catch (RejectedExecutionException e) {
                log("Shop Usage (no store) not sent to Server due to: "
                        + e.getClass().getSimpleName() + '-' + e.getMessage());
            }
        }

        return stores;
    }

    /**
     * Runs the query up to three times and stops at the first non-null cursor, so a query that
     * returns null is retried just like one that throws. After three failures it returns null, and
     * callers treat that as "no stores".
     */
    private Cursor getStoresFromDb() {
        int numberOfAttempts = 3;
        Cursor cursor = null;
        for (int i = 0; i < numberOfAttempts && cursor == null; i++) {
            try {
                cursor = context.getContentResolver().query(StoreProvider.STORE_URI, null, null,
                        null, null);
            } catch (Exception e) {
                // The 2 here is numberOfAttempts - 1: attempts one and two log a retry and the
                // last one logs the give-up. Change both together.
                if (i < 2) {
                    /*
                     * The query failed and no cursor is returned; try again until the
                     * number of attempts is reached.
                     */
                    log("An error occured while trying to retrieve the stores from the database. Trying again.");
                } else {
                    log("The number of attempts to retrieve the stores from the database have been reached. Returning none.");
                }
            }
        }
        return cursor;
    }

    /**
     * Will execute this store. Opens either a new Intent to some Activity or a web-browser.
     *
     * @param store the {@link StoreItem} that should be visited
     * @param track the track which data should be added to the store
     * @return true if a store was visited or Intent was launched, false if not
     */
    public boolean visitStore(final AndroidStoreItem store, final TrackItem track) {
        if (activity != null) {
            IntentHelper intentHelper = new IntentHelper(activity);
            // The usage report names a web store by its name and an intent store by its title. For
            // intent stores the title is the app label set in addIntentShops. Types other than
            // "web" and "intent" return false without any report.
            if (store.getType().equals("web")) {
                intentHelper.startBrowser(getHrefWithExtras(store, track));
                try {
                    UpdateUsageTask task = new UpdateUsageTask(context);
                    task.execute(track.getId(), "download", store.getName());
                } catch (RejectedExecutionException e) {
                    log("Shop Usage (web) not sent to Server due to: "
                            + e.getClass().getSimpleName() + '-' + e.getMessage());
                }
                return true;
            } else if (store.getType().equals("intent")) {
                // Extras must be added before the intent is executed so the launched app receives
                // the track data.
                setExtras(store, track);
                intentHelper.executeStoreIntent(store);
                try {
                    UpdateUsageTask task = new UpdateUsageTask(context);
                    task.execute(track.getId(), "download", store.getTitle());
                } catch (RejectedExecutionException e) {
                    log("Shop Usage (intent) not sent to Server due to: "
                            + e.getClass().getSimpleName() + '-' + e.getMessage());
                }
                return true;
            }
        } else {
            // Nothing is launched and nothing is reported.
            log("Store could not be visited, since StoreHelper created without Activity!");
        }
        return false;
    }

    /**
     * Removes all StoreItems from storage and sets the new
     * Stores in the given storeList in storage.
     *
     * @param context the Context that should be able to access the storage containing the stores
     * @param storeItemList if this List is empty or null, no new stores are added
     */
    public static void saveStoreItems(final Context context, final Vector<StoreItem> storeItemList) {
        // All existing rows are deleted first, so a null or empty list leaves storage empty.
        context.getContentResolver().delete(StoreProvider.STORE_URI, null, null);
        if (storeItemList != null) {
            for (StoreItem storeItem : storeItemList) {
                // Only "intent" and "web" items are stored. Other types are skipped without
                // notice, which is what lets getStores assume a non-null type.
                if ("intent".equals(storeItem.getType()) || "web".equals(storeItem.getType())) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("store_name", storeItem.getName());
                    contentValues.put("store_title", storeItem.getTitle());
                    contentValues.put("store_uri", storeItem.getUri());
                    contentValues.put("store_href", storeItem.getHref());
                    contentValues.put("store_extras",
                            storeItem.getExtras());
                    contentValues.put("store_type", storeItem.getType());
                    context.getContentResolver().insert(StoreProvider.STORE_URI, contentValues);
                }
            }
        }
    }

    /**
     * Perform the tracking of dismissing the stored shop list.
     *
     * @param trackId The track ID that the user dismissed the shop list for.
     */
    public void cancelStore(final String trackId) {
        try {
            UpdateUsageTask task = new UpdateUsageTask(context);
            // Reports the "download_cancel" usage event. A rejected task is only logged.
            task.execute(trackId, "download_cancel", "");
        } catch (RejectedExecutionException e) {
            log("Shop Usage (cancel) not sent to Server due to: " + e.getClass().getSimpleName()
                    + '-' + e.getMessage());
        }
    }

    /**
     * Creates extra store items for each intent found for uri-scheme
     *
     * @param intentStore the store used to get some information
     * @param stores the list of stores that additional items should be added to
     */
    private void addIntentShops(final AndroidStoreItem intentStore,
            final List<AndroidStoreItem> stores) {
        // A null or empty URI adds nothing, so this store drops out of the list entirely.
        if (intentStore.getUri() != null && !intentStore.getUri().equals("")) {
            // The URI string is used as the intent action. Each activity that resolves it becomes
            // its own store.
            Intent intent = new Intent(intentStore.getUri());
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(
                    intent, 0);
            if (resolveInfoList != null) {
                for (int i = 0; i < resolveInfoList.size(); i++) {
                    ResolveInfo thisInfo = resolveInfoList.get(i);

                    // Every expanded item shares the source row's URI, name, type and extras. Only
                    // the class, package and title differ, and the title is the handling app's
                    // label.
                    AndroidStoreItem store = new AndroidStoreItem();
                    store.setUri(intentStore.getUri());
                    store.setName(intentStore.getName());
                    store.setType(intentStore.getType());
                    store.setExtras(intentStore.getExtras());
                    store.setClassName(thisInfo.activityInfo.name);
                    store.setPackageName(thisInfo.activityInfo.packageName);
                    store.setTitle((String)context.getPackageManager().getApplicationLabel(
                            thisInfo.activityInfo.applicationInfo));
                    log("className: " + store.getClassName() + ", packageName: "
                            + store.getPackageName() + ", title: " + store.getTitle());
                    stores.add(store);
                }
            } else {
                log("Notice: No stores found for URI: " + intentStore.getUri() + " on the device!");
            }
        }
    }

    /**
     * Add extra information into the store intent.
     *
     * @param store the store intent to be used
     * @param track the track that should be used for extracting the information to add
     */
    private void setExtras(final AndroidStoreItem store, final TrackItem track) {
        ApplicationManager aManager = ApplicationManager.getInstance();
        /** Only use store in case there are extras */
        if (store.getExtras() != null) {

            /** Get extra data-fields, split by & */
            String extras[] = StringUtils.split(store.getExtras(), "&");
            for (int i = 0; i < extras.length; i++) {
                if (extras[i] != null && !extras[i].equals("")) {

                    /**
                     * Get address and value from the data-field, split by = This is the query
                     * format!
                     */
                    String query[] = StringUtils.split(extras[i], "=");

                    String address = query[0];
                    String value = "";

                    /** Set track Title */
                    if (query[1].equals(aManager.getConfigProperty(EXTRAS_TRACK))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_TRACK), track.getTitle());

                        /** Set Album Title */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_ALBUM))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_ALBUM), track.getAlbumItem()
                                        .getTitle());

                        /** Set Artist Title */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_ARTIST))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_ARTIST), track.getArtistItem()
                                        .getTitle());

                        /** Set id */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_ID))) {
                        value = StringUtils.replace(query[1], aManager.getConfigProperty(EXTRAS_ID),
                                track.getId());

                        /** Set ISRC */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_ISRC))) {
                        value = StringUtils.replace(query[1], aManager.getConfigProperty(EXTRAS_ISRC),
                                track.getIsrc());

                        /** Set Spotify ID */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_SPOTIFY_ID))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_SPOTIFY_ID),
                                track.getSpotifyID());

                        /** Set PNID */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_PNID))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_PNID), track.getPnid());

                        /** Set MCC */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_MCC))) {
                        value = StringUtils.replace(query[1], aManager.getConfigProperty(EXTRAS_MCC),
                                getMcc());

                        /** Set MNC */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_MNC))) {
                        value = StringUtils.replace(query[1], aManager.getConfigProperty(EXTRAS_MNC),
                                getMnc());

                        /** Set CMCC */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_CMCC))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_CMCC), getCmcc());

                        /** Set CMNC */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_CMNC))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_CMNC), getCmnc());

                        /** Set Model Name */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_DEVICE))) {
                        value = StringUtils.replace(query[1],
                                aManager.getConfigProperty(EXTRAS_DEVICE), getDevice());

                        /** Set Language Code */
                    } else if (query[1].equals(aManager.getConfigProperty(EXTRAS_LC))) {
                        value = StringUtils.replace(query[1], aManager.getConfigProperty(EXTRAS_LC),
                                getLc());
                    }
                    store.addIntentExtra(address, value);
                }
            }
        }
    }

    /**
     * Constructs the Href to be opened in a web-browser using this store.
     * Will put information from the given track into the resultant href.
     *
     * @param store the store to be used for web-launch
     * @param track the track that should be used for extracting the information to add
     * @return String representing the resulting href
     */
    private String getHrefWithExtras(final AndroidStoreItem store, final TrackItem track) {
        // Extras must be non-null for web stores, since every branch calls indexOf on them.
        String extras = store.getExtras();
        ApplicationManager aManager = ApplicationManager.getInstance();

        /** Find every supported extra and replace it */
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_TRACK)) >= 0) {
            // Text fields are encoded, and any "+" in the result becomes "%20". IDs and network
            // values are inserted unencoded.
            String encodedTrack = StringUtils.replace(Utils.encode(track.getTitle()), "+", "%20");
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_TRACK),
                    encodedTrack);
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_ALBUM)) >= 0) {
            String encodedAlbum = StringUtils.replace(Utils.encode(track.getAlbumItem().getTitle()),
                    "+", "%20");
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_ALBUM),
                    encodedAlbum);
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_ARTIST)) >= 0) {
            String encodedArtist = StringUtils.replace(
                    Utils.encode(track.getArtistItem().getTitle()), "+", "%20");
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_ARTIST),
                    encodedArtist);
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_ID)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_ID),
                    track.getId());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_PNID)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_PNID),
                    track.getPnid());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_ISRC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_ISRC),
                    track.getIsrc());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_SPOTIFY_ID)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_SPOTIFY_ID),
                    track.getSpotifyID());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_MCC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_MCC), getMcc());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_MNC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_MNC), getMnc());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_CMCC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_CMCC),
                    getCmcc());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_CMNC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_CMNC),
                    getCmnc());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_DEVICE)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_DEVICE),
                    getDevice());
        }
        if (extras.indexOf(aManager.getConfigProperty(EXTRAS_LC)) >= 0) {
            extras = StringUtils.replace(extras, aManager.getConfigProperty(EXTRAS_LC), getLc());
        }

        if (store.getHref().indexOf("?") >= 0) {
            return store.getHref() + "&" + extras;
        } else {
            return store.getHref() + "?" + extras;
        }
    }

    /**
     * @return The model name of the device.
     */
    private String getDevice() {
        return AbstractDeviceInfoManager.getInfoManager().getModel();
    }

    /**
     * @return The language code.
     */
    private String getLc() {
        return AbstractDeviceInfoManager.getInfoManager().getLang();
    }

    /**
     * @return The MCC
     */
    private String getMcc() {
        return AbstractNetworkInfoManager.getInfoManager().getMcc();
    }

    /**
     * @return The MNC
     */
    private String getMnc() {
        return AbstractNetworkInfoManager.getInfoManager().getMnc();
    }

    /**
     * @return The CMCC
     */
    private String getCmcc() {
        return AbstractNetworkInfoManager.getInfoManager().getCmcc();
    }

    /**
     * @return The CMNC
     */
    private String getCmnc() {
        return AbstractNetworkInfoManager.getInfoManager().getCmnc();
    }

    /**
     * Convenience method for logging stuff.
     *
     * @param logMessage the message that should be logged
     */
    private void log(final String logMessage) {
        Log.i(LOG_TAG, logMessage);
    }
}
