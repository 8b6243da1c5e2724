/*
 * Shows the history of recognized tracks and lets the user start, watch and cancel a recognition,
 * open a track's details, and delete one or all tracks. onCreate calls init, which binds the
 * singleton HistoryView and RecognitionView to this activity and asks HistoryManager to refresh.
 * The public showHistory puts the resulting cursor into the list adapter. On small devices
 * recognition runs in RecognitionActivity (request code 1); on other devices it runs inline while
 * a worker thread drives a 4500 ms progress bar. Track details and delete screens return through
 * request code 0, and state is shared through the static RecognitionState, the static cursor, the
 * favourite flag and the recognition start time.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.HistoryListAdapter;
import com.sonyericsson.trackid3.client.helper.ErrorMessageHelper;
import com.sonyericsson.trackid3.client.helper.FailureReasonHelper;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.helper.RecognitionState;
import com.sonyericsson.trackid3.client.helper.RecordingAnimationHelper;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryManager;
import com.sonyericsson.trackid3.client.model.domain.AlbumItem;
import com.sonyericsson.trackid3.client.model.domain.ArtistItem;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.to.ArtistInfoTO;
import com.sonyericsson.trackid3.client.utils.DrawableUtils;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.view.AdsView;
import com.sonyericsson.trackid3.client.view.HistoryView;
import com.sonyericsson.trackid3.client.view.RecognitionDialog;
import com.sonyericsson.trackid3.client.view.RecognitionView;
import com.sonyericsson.trackid3.client.view.handler.MenuHandler;

/**
 * This is the history activity, which holds the list of tracks recognized previously.
 * Recognition can be done from here, history items can be deleted, recognition details
 * shown here and deleted from here.
 * Message.message handler holds the asynchronous loop between local model data and the
 * presentation of it.
 */
public class HistoryActivity extends ListActivity implements View.OnClickListener {

    /*
     * Debugging:
     */
    public static final boolean DOLOG = false;
    /**
     * Tag for log(). DOLOG is a compile-time false, so every log() call does nothing; only error()
     * writes to the log in all builds, under its own tag.
     */
    private static final String TAG = "HistoryActivity";

    /*
     * Recognition:
     */
    public static final int RESULT_NOTHING = 5;
    /**
     * Result codes that TrackDetailsActivity and HistoryDeleteActivity return under request code
     * 0; onActivityResult handles RESULT_DELETE, RESULT_FAVORITE and RESULT_DELETE_ALL, and any
     * other code under request code 0 only resets the state to IDLE.
     */
    public static final int RESULT_DELETE = 4;
    public static final int RESULT_FAVORITE = 6;
    public static final int RESULT_DELETE_ALL = 7;
    /**
     * Result codes expected from RecognitionActivity under request code 1; the switch in
     * onActivityResult sends each to its own dialog or screen, and an unknown code does nothing
     * beyond the IDLE reset.
     */
    public static final int RECOGNITION_RESULT_CANCELED = 16;
    public static final int RECOGNITION_RESULT_ERROR = 17;
    public static final int RECOGNITION_RESULT_NOMATCH = 18;
    public static final int RECOGNITION_RESULT_MATCH = 19;

    /*
     * Recognition timeout:
     */
    private static final String RECOGNITION_TIMEOUT_KEY = "RecognitionTimeoutSeconds";

    /*
     * Option Codes:
     */
    public static final int MENU_REGION = 1;
    /**
     * The MENU_* codes act as both item id and display order in addMenuOption. MENU_DELETE works
     * out to 8 (Menu.FIRST is 1, plus 7) and is also the dialog id of the deleting spinner in
     * onCreateDialog.
     */
    public static final int MENU_HELP = 2;
    public static final int MENU_LEGAL = 3;
    public static final int MENU_DELETE = Menu.FIRST + 7;

    /*
     * Progress dialog:
     */
    public static final int PROGRESS_UPDATE = 1;
    /**
     * Modes for updateProgressBar(int): UPDATE advances the bar from elapsed time, IDENTIFYING
     * fills it, FINISH resets it to zero.
     */
    public static final int PROGRESS_IDENTIFYING = 2;
    public static final int PROGRESS_FINISH = 3;
    /**
     * Last progress value, in milliseconds, pushed to the bar. It is static, so it outlives a
     * recreated activity, and PROGRESS_UPDATE only moves the bar forward past it.
     */
    public static int sProgress;


    /**
     * Built lazily by getProgressBar; always read it through that method, never this field.
     */
    private RecordingAnimationHelper progressBar = null;
    private RecognitionView mRecognitionView;

    /**
     * Loop condition of the animation thread started in showRecordingAnimation. It is volatile so
     * the worker thread sees the UI thread's write of false and stops; it is static, so it is
     * shared by every instance.
     */
    private static volatile boolean updateProgressBar; /*false*/
    private Thread progressThread;
    /**
     * Set from outside through setRecognitionStartingTime; PROGRESS_UPDATE measures elapsed
     * milliseconds from it.
     */
    private static long mRecognitionStartingTime;
    /**
     * Recognition timeout in seconds, read from this activity's manifest meta-data (default 40).
     * It is passed to RecognitionView.init and as the RecTimeout extra to RecognitionActivity.
     */
    private int mRecognitionTimeout;
    /**
     * True while a delete is in flight. It is saved under "deleting" and restored in onCreate so
     * the spinner dialog can be rebuilt after recreation; showHistory clears it when fresh data
     * arrives.
     */
    private boolean mDeleting;
    /**
     * mMatchKey and mMatchId remember the tapped row, so that a RESULT_DELETE coming back from the
     * details screen deletes that same track.
     */
    private int mMatchKey;
    private String mMatchId;
    /**
     * When set, onResume and onWindowFocusChanged refresh the history. onResume and showHistory
     * clear it; onWindowFocusChanged does not.
     */
    private static boolean sAddedFavourite = false;
    private MenuHandler mMenuHandler;
    private HistoryManager mHistoryManager;
    private HistoryView mHistoryView;
    private FailureReasonHelper failureReasonHelper;
    private AdsView mAdsView;
    /**
     * Cursor most recently shown, kept statically so other classes can read it through
     * getHistoryItems.
     */
    private static Cursor mHistoryItems;
    private View mHeader;
    private View mWelcomeLayout;
    private Button recordHeaderButton = null;
    private View mFooter;
    /**
     * Tells whether the window had focus when the history was last shown.
     * See {@link #onWindowFocusChanged}
     */
    private boolean mFocusedDuringRecognition;

    /**
     * Called by showHistory with every new cursor; it only stores the reference.
     */
    public static void setHistoryItems(Cursor historyItems) {
        mHistoryItems = historyItems;
    }

    public static Cursor getHistoryItems() {
        return mHistoryItems;
    }

    /**
     * Accessors for the static favourite flag that drives the history refreshes in onResume and
     * onWindowFocusChanged.
     */
    protected static boolean getAddedAsFavourite() {
        return sAddedFavourite;
    }

    protected static void setAddedAsFavourite(boolean addedAsFavourite) {
        sAddedFavourite = addedAsFavourite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("OnCreate");
        // Restores the deleting flag before init, so a restored MENU_DELETE dialog is rebuilt as
        // the spinner and not as a recognition dialog.
        mDeleting = savedInstanceState != null && savedInstanceState.getBoolean("deleting", false);
        setContentView(R.layout.history);
        MarketHelper.getInstance().setAutoDirectionality((ListView) findViewById(android.R.id.list));
        mMenuHandler = new MenuHandler();
        // init may call finish() when ApplicationManager is not initialized; the rest of onCreate
        // still runs and builds the views.
        init();
        recordHeaderButton = null;
        // Header is only used on small devices
        if (MainActivity.isSmallDevice()) {
            // On small devices the record button sits in a list header row, which shifts every
            // list position by one; onListItemClick subtracts that offset.
            mHeader = View.inflate(getApplicationContext(), R.layout.record_button_header, null);
            recordHeaderButton = (Button) mHeader.findViewById(R.id.ti_button_record);
            recordHeaderButton.setOnClickListener(this);
            // Header and footer are added before setListAdapter at 164, which ListView requires on
            // older platform versions. Passing false makes them non-selectable rows.
            getListView().addHeaderView(mHeader, null, false);
            // Lets the button inside the header row take focus instead of the row taking it.
            getListView().setItemsCanFocus(true);
        }

        mFooter = View.inflate(getApplicationContext(), R.layout.gracenote_logo, null);
        // Adds a logo footer as a non-selectable row after the tracks.
        getListView().addFooterView(mFooter, null, false);

        // The adapter starts with a null cursor; showHistory supplies the real cursor once the
        // history has loaded.
        setListAdapter(new HistoryListAdapter(getApplicationContext(), R.layout.historyrow, null));

        // User Interaction
        Button recordButton = (Button) findViewById(R.id.ti_button_record);
        // Without a record button in the layout, the activity closes itself.
        if (recordButton == null) {
            finish();
        } else {
            recordButton.setOnClickListener(this);
            // Only larger layouts have the inline cancel button; on small devices cancelling
            // happens inside RecognitionActivity.
            if (!MainActivity.isSmallDevice()) {
                Button cancelButton = (Button) findViewById(R.id.ti_button_recording);
                cancelButton.setOnClickListener(this);
            }
            // The list's empty view; onPrepareOptionsMenu uses its visibility to tell whether the
            // history is empty.
            mWelcomeLayout = findViewById(android.R.id.empty);

            // An AUTO_START extra simulates a tap on the record button, so it goes through onClick
            // with the same lock and IDLE checks.
            if (getIntent().hasExtra("AUTO_START")) {
                if (MainActivity.isSmallDevice() && recordHeaderButton != null) {
                    recordHeaderButton.performClick();
                } else {
                    recordButton.performClick();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore at the top of onCreate.
        outState.putBoolean("deleting", mDeleting);
    }

    @Override
    protected void onPause() {
        // Stops ad loading while the activity is not visible; onResume requests ads again.
        if(mAdsView != null) {
            mAdsView.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
    	
        // Reads the flag before clearing it, so this resume still auto-starts once while later
        // resumes do not.
        final boolean autoStart = MainActivity.isAutoStartEnabled();
        log("onResume");
        // set autoStart to false after resuming activity
        // If activity is resumed after recording -> autoRecord would be true here. If we don't set it to false every time restart of application will result
        // in an autoStart
        MainActivity.setAutoStartEnabled(false);

        if(mAdsView != null) {
        	mAdsView.getAds(AdLocation.HISTORY_LOC, true);
        }

        // A favourite added on another screen changes the list, so the history is reloaded and the
        // flag cleared.
        if (getAddedAsFavourite()) {
            mHistoryManager.refreshHistory();
            setAddedAsFavourite(false);
        }

        super.onResume();

        // start recognition if the flag to automatically start is set.
        if (autoStart) {
            // A leftover ERROR state would block the IDLE-only paths, so it is reset before
            // auto-starting.
            if (RecognitionState.getState() == RecognitionState.ERROR_STATE) {
                RecognitionState.setState(RecognitionState.IDLE_STATE);
            }
            if (mMenuHandler != null) {
                mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.CHECK_DIALOGS));
            }
            if (MainActivity.isSmallDevice() && recordHeaderButton != null) {
                // Launches RecognitionActivity only when no recognition is already processing; its
                // result comes back under request code 1.
                if (!RecognitionState.getProcessingState()) {
                    Intent intent = new Intent(getApplicationContext(), RecognitionActivity.class);
                    intent.putExtra("RecTimeout", mRecognitionTimeout);
                    startActivityForResult(intent, 1);
                }
            } else {
                // On larger devices recognition runs inline. Unlike onClick, this path does not
                // check the interaction lock or the IDLE state.
                mRecognitionView.startRecognition(getApplicationContext());
            }
        }
        // If history activity is visible during recording / updating
        if (mRecognitionView != null && mRecognitionView.isRunning()) {
            // reset the screen to show cancel button
            hideRecordHeader();
            // Restores the recording header and reopens the animation loop for a recognition that
            // kept running while the activity was hidden or recreated.
            showRecordingHeader();
            setUpdateProgressBar(true);
            if (RecognitionState.getState() == RecognitionState.RECORDING_STATE) {
                // showRecordingAnimation starts a new animation thread and resets the bar to zero;
                // the next PROGRESS_UPDATE moves it back to the elapsed time.
                showRecordingAnimation();
                // Change the text to 'Recording</>'
                TextView state = (TextView) findViewById(R.id.tracks_slogan_recording_header);
                if(state != null){
                    state.setText(R.string.ti_dialog_recording_txt);
                }
            }
            else if (RecognitionState.getState() == RecognitionState.IDENTIFYING_STATE) {
                // Already identifying, so the bar is shown full and the animation loop is stopped.
                updateProgressBar(PROGRESS_IDENTIFYING);
                // Change the text to 'Identifying</>'
                TextView state = (TextView) findViewById(R.id.tracks_slogan_recording_header);
                if(state != null){
                    state.setText(R.string.ti_dialog_identifying_txt);
                }
            }
        }
        // Clears the shared artist info each time this screen resumes.
        ArtistInfoTO.getInstance().setArtistInfo(null);
    }

    @Override
    protected void onDestroy() {
        log("OnDestroy");
        // RecognitionView is a singleton, so it is closed only when nothing is running or
        // processing; this lets a recognition in progress survive the activity being recreated.
        if (mRecognitionView != null && !mRecognitionView.isRunning() && !RecognitionState.getProcessingState()) {
            mRecognitionView.close();
            mRecognitionView = null;
        }
        if (mAdsView != null) {
            mAdsView.cancel();
            mAdsView = null;
        }
        mMenuHandler = null;

        // Releases drawable references held by the view tree under the top frame.
        DrawableUtils.unbindDrawables(findViewById(R.id.h_top_frame));

        super.onDestroy();
    }

    /**
     * Initialization of the application:
     * - set up the ApplicationManager singleton
     * - get data from ApplicationManager model class
     */
    private void init() {
        log("init()");
        // Everything below depends on ApplicationManager; if it is not initialized the activity
        // finishes instead.
        if (ApplicationManager.getInstance().isInitialized()) {
            mHistoryView = HistoryView.getInstance();
            mHistoryView.init(this);

            mRecognitionView = RecognitionView.getInstance();

            //getting Recognition Time Out.
            mRecognitionTimeout = getIntegerAppProperty(RECOGNITION_TIMEOUT_KEY, 40);
            mRecognitionView.init(getApplicationContext(), this, mRecognitionTimeout);
            // The manager is tied to the HistoryView bound above; refreshHistory starts loading
            // the history data.
            mHistoryManager = ApplicationManager.getInstance().getHistoryManager(mHistoryView);
            mHistoryManager.refreshHistory();

            failureReasonHelper = new FailureReasonHelper(getApplicationContext());
            // Resets to IDLE only when nothing is processing, so a recreated activity does not
            // reset the state of a recognition still running.
            if (!RecognitionState.getProcessingState()) {
                RecognitionState.setState(RecognitionState.IDLE_STATE);
            }

            // The ad view is created here and loads ads through onResume and showHistory.
            mAdsView = new AdsView(this, findViewById(R.id.advertisement_frame));
        }
        else {
            log("ApplicationManager is not properly initialized! Leave the application!");
            finish();
        }
    }

    /**
     * Called when the current window gains or loses focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag is false when showHistory ran while the window had no focus. On the first
        // regain of focus the adapter redraws once, and the flag stops it from repeating.
        if(hasFocus && !mFocusedDuringRecognition) {
            mFocusedDuringRecognition = true;
            log("onWindowFocusChanged - back from charts/recognition");
            ((HistoryListAdapter)getListAdapter()).notifyDataSetChanged();
        }
        // The favourite flag is not cleared here; it stays set until showHistory or onResume
        // clears it, so each focus change refreshes again until then.
        if (getAddedAsFavourite()) {
            mHistoryManager.refreshHistory();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void showHistory(Cursor cursor) {
        log("showHistory");
        if (mAdsView != null) {
        	mAdsView.getAds(AdLocation.HISTORY_LOC, true);
        }
        setAddedAsFavourite(false);

        // removeDialog discards the spinner entirely, so the next showDialog(MENU_DELETE) rebuilds
        // it through onCreateDialog, where the mDeleting check applies again.
        if (mDeleting) {
            removeDialog(MENU_DELETE);
            mDeleting = false;
        }
        // Stores the cursor in the static field before the adapter switches to it.
        setHistoryItems(cursor);
        ((HistoryListAdapter) getListAdapter()).changeCursor(cursor);
        ((HistoryListAdapter) getListAdapter()).notifyDataSetChanged();

        // Divider height is in pixels.
        getListView().setDividerHeight(2);
        // Records whether data arrived while focused; onWindowFocusChanged redraws the list once
        // if it did not.
        mFocusedDuringRecognition = hasWindowFocus();
        log("mFocusedDuringRecognition: "+mFocusedDuringRecognition);
    }

    /**
     * @param l List view containing the items that are going to be shown.
     * @param v The clicked view / row.
     * @param position The position of the clicked list element.
     * @param id Row id of the clicked view.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        log("onListItemClick");

        // While the interaction lock is held, taps are ignored.
        if (!UserInteraction.getInstance().isAllowedToExecute()) {
            // user interaction locked, ignore request
            return;
        }

        // getListAdapter() returns the plain adapter, without the header, so on small devices the
        // row below the header (position 1) maps to cursor row 0.
        int pos = position;
        if (MainActivity.isSmallDevice()) {
            // reduce by 1 for the header, only for the small device
            pos--;
        }

        // Only opens details from IDLE. DETAIL_STATE blocks further taps and the record button
        // until onActivityResult resets the state to IDLE.
        if (RecognitionState.getState() == RecognitionState.IDLE_STATE) {
            RecognitionState.setState(RecognitionState.DETAIL_STATE);
            Cursor cursor;
            try {
                cursor = (Cursor) getListAdapter().getItem(pos);
                mMatchKey = cursor.getInt(cursor.getColumnIndex("track_match_id"));
                mMatchId = cursor.getString(cursor.getColumnIndex("match_id"));
            } catch(CursorIndexOutOfBoundsException e) {
                RecognitionState.setState(RecognitionState.IDLE_STATE);
                return;
            }
            // TrackDetailsActivity reads the track from this global, not from the intent; only the
            // public id travels as an extra.
            MainActivity.setGlobalTrackItem(getTrackItem(cursor));

            log("Match Key: "+ cursor.getInt(cursor.getColumnIndex("track_match_id")));
            log("Match ID: "+ cursor.getString(cursor.getColumnIndex("match_id")));

            Intent intent = new Intent(getApplicationContext(), TrackDetailsActivity.class);
            // "history" true marks the details screen as opened from the list; "favourite" is the
            // negation of a MarketHelper flag.
            intent.putExtra("history", true);
            intent.putExtra("favourite", !MarketHelper.getInstance().isFacebookEnabled());
            intent.putExtra("artist", true);
            intent.putExtra("publicid", cursor.getString(cursor.getColumnIndex("track_public_id")));
            // Request code 0 sends the details screen's delete and favourite results back to the
            // first branch of onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("finished with result: " + resultCode);

        // Every returning screen resets the state to IDLE, ending the DETAIL_STATE set in
        // onListItemClick or a recognition run in RecognitionActivity.
        RecognitionState.setState(RecognitionState.IDLE_STATE);
        //history activity track details result.
        if (requestCode == 0) {

            if (resultCode == RESULT_DELETE) {
                // mDeleting must be true before showDialog, otherwise onCreateDialog would build a
                // recognition dialog for MENU_DELETE. showHistory removes the spinner when the
                // reloaded list arrives.
                mDeleting = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(MENU_DELETE);
                    }
                });

                // Deletes the row remembered in onListItemClick.
                deleteTrack(mMatchKey, mMatchId);
            } else if (resultCode == RESULT_FAVORITE) {
                // The details screen changed the favourite, so the list is reloaded at once and
                // the flag cleared, so the next resume does not refresh again.
                setAddedAsFavourite(false);
                mHistoryManager.refreshHistory();
            } else if (resultCode == RESULT_DELETE_ALL) {
                log("result: delete all itens");
                mHistoryManager.deleteAllTracks();
                mDeleting = true;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showDialog(MENU_DELETE);
                    }
                });
            }
        } else if(requestCode == 1) {	//Back from Recognition Activity
            log("Back from RecognitionActivity with result: "+resultCode);
            switch (resultCode) {
                case RECOGNITION_RESULT_CANCELED:
                    log("result canceled, do nothing");
                    break;
                case RECOGNITION_RESULT_ERROR:
                    log("Result error, shows error dialog");
                    // The error extras come from RecognitionActivity; "running" tells error() to
                    // leave the state unchanged because identification is still going on.
                    String errorCode = data.getStringExtra("errorCode");
                    String errorMessage = data.getStringExtra("errorMessage");
                    boolean running = data.getBooleanExtra("running", false);
                    error(errorCode, errorMessage, running);
                    break;
                case RECOGNITION_RESULT_NOMATCH:
                    log("Result no match, shows noMatch dialog");
                    // The no-match text is shown together with a failure reason from
                    // FailureReasonHelper.
                    String failureString = data.getStringExtra("errorMessage");
                    noMatchDialog(failureString);
                    break;
                case RECOGNITION_RESULT_MATCH:
                    log("Match, show TrackDetailsActivity");
                    // A match opens the details of the recognized track under request code 0, so
                    // deleting or favouriting it there feeds back into the first branch.
                    setAddedAsFavourite(false);
                    Intent intent = new Intent(getApplicationContext(), TrackDetailsActivity.class);
                    intent.putExtra("history", false);
                    intent.putExtra("favourite", !MarketHelper.getInstance().isFacebookEnabled());
                    intent.putExtra("artist", true);

                    // The public id is only added when the recognition left a global track item.
                    if (MainActivity.getGlobalTrackItem() != null) {
                        intent.putExtra("publicid", MainActivity.getGlobalTrackItem().getPublicId());
                    }

                    startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a fresh TrackItem, with its own artist, album and artwork items, from the cursor's
     * current row only; the caller must position the cursor first, as getItem does in
     * onListItemClick.
     */
    public TrackItem getTrackItem(Cursor cursor) {
        TrackItem track = new TrackItem();
        track.setId(cursor.getString(cursor.getColumnIndex("track_id")));
        track.setTrackNo(cursor.getString(cursor.getColumnIndex("track_no")));
        track.setTitle(cursor.getString(cursor.getColumnIndex("track_title")));
        track.setUserRating(cursor.getInt(cursor.getColumnIndex("track_user_rating")));
        track.setCommunityRating(cursor.getInt(cursor.getColumnIndex("track_community_rating")));
        track.setPnid(cursor.getString(cursor.getColumnIndex("track_pnid")));
        track.setSpotifyID(cursor.getString(cursor.getColumnIndex("track_spotify")));
        track.setIsrc(cursor.getString(cursor.getColumnIndex("track_isrc")));
        track.setPublicId(cursor.getString(cursor.getColumnIndex("track_public_id")));

        track.setArtistItem(new ArtistItem());
        track.getArtistItem().setId(cursor.getString(cursor.getColumnIndex("artist_id")));
        track.getArtistItem().setTitle(cursor.getString(cursor.getColumnIndex("artist_title")));

        track.setAlbumItem(new AlbumItem());
        track.getAlbumItem().setId(cursor.getString(cursor.getColumnIndex("album_id")));
        track.getAlbumItem().setLabel(cursor.getString(cursor.getColumnIndex("album_label")));
        track.getAlbumItem().setTitle(cursor.getString(cursor.getColumnIndex("album_title")));
        track.getAlbumItem().setYear(cursor.getString(cursor.getColumnIndex("album_year")));

        track.setArtworkItem(new ArtworkItem());
        track.getArtworkItem().setId(cursor.getString(cursor.getColumnIndex("artwork_id")));
        track.getArtworkItem().setSize(cursor.getString(cursor.getColumnIndex("artwork_size")));
        track.getArtworkItem().setType(cursor.getString(cursor.getColumnIndex("artwork_type")));
        track.getArtworkItem().setUrl(cursor.getString(cursor.getColumnIndex("artwork_url")));

        return track;
    }

    /**
     * Initiates the delete of a track from the history.
     * @param key (int) match key of the track
     * @param id (String) match id of the track
     */
    public void deleteTrack(int key, String id) {
        // The removal runs in HistoryManager; the list and spinner update when showHistory
        // receives the new cursor.
        log("deleteTrack(" + key + ", " + id + ")");
        mHistoryManager.deleteTrack(key, id);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        // The options menu is rebuilt each time it opens, and only in IDLE; returning false in any
        // other state shows no menu.
        if (RecognitionState.getState() == RecognitionState.IDLE_STATE) {
            menu.clear();
            MenuInflater inflater = getMenuInflater();

            // Empty view visible means the history is empty, so the menu without the delete entry
            // is used.
            if(mWelcomeLayout.getVisibility() == View.VISIBLE){
                //mHistoryItems = 0
                inflater.inflate(R.menu.history_menu, menu);
            } else {
                //mHistoryItems > 0
                inflater.inflate(R.menu.history_menu_del, menu);
            }
            result = true;
        }
        return result;
    }

    /**
     * Adds the given menu option to the menu.
     * @param optionItem The option code.
     * @return True if this option is added.
     */
    protected boolean addMenuOption(int optionItem, Menu menu) {
        // Returns false and adds nothing for an unknown code; delete takes order 4 so it follows
        // region, help and legal (orders 1 to 3).
        boolean result = true;
        switch (optionItem) {
            case MENU_REGION:
                menu.add(Menu.NONE, MENU_REGION, MENU_REGION, R.string.ti_options_menu_region_txt);
                break;

            case MENU_HELP:
                menu.add(Menu.NONE, MENU_HELP, MENU_HELP, R.string.ti_options_menu_help_txt);
                break;

            case MENU_LEGAL:
                menu.add(Menu.NONE, MENU_LEGAL, MENU_LEGAL, R.string.ti_options_menu_legal_txt);
                break;

            case MENU_DELETE:
                menu.add(Menu.NONE, MENU_DELETE, 4, R.string.ti_textview_delete_all_txt);
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Handles options Menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Legal and help are shown by MenuHandler messages, after pointing the handler at this
            // activity.
            case R.id.legal:
                if(mMenuHandler != null) {
                    mMenuHandler.setActivity(this);
                    mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_LEGAL));
                }
                break;

            case R.id.help:
                if(mMenuHandler != null) {
                    mMenuHandler.setActivity(this);
                    mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_HELP));
                }
                break;

            case R.id.delete:
                // Result handled by the RESULT_DELETE_ALL branch of onActivityResult.
                Intent intent = new Intent(getApplicationContext(), HistoryDeleteActivity.class);
                startActivityForResult(intent, 0);
                break;

        }

        // Returns true for every item, including ids that match no case.
        return true;
    }

    /**
     * Creates the deleting progress dialog or a recognition dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	log("onCreateDialog");
        Dialog dialog;
        // MENU_DELETE gives the spinner only while a delete is in flight. Any other id, or
        // MENU_DELETE with mDeleting false, gives a RecognitionDialog whose cancel stops
        // recognition.
        if(id == MENU_DELETE && mDeleting) {
            LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = factory.inflate(R.layout.spinner_dialog, null);
            TextView message = (TextView) view.findViewById(R.id.message);
            message.setText(R.string.ti_progress_deleting_txt);
            message.setVisibility(View.VISIBLE);

            Dialog spinnerDialog = new Dialog(this);
            spinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinnerDialog.setContentView(view);
            // Cannot be cancelled by back or an outside tap, so it stays until showHistory removes
            // it.
            spinnerDialog.setCancelable(false);
            spinnerDialog.setCanceledOnTouchOutside(false);
            dialog = spinnerDialog;
        }
        else {
            dialog = new RecognitionDialog(getApplicationContext(), id, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                log("Dialog Cancelled");
                                stopRecognition();
                            }
                        }
            );
        }
        return dialog;
    }

    private void log(String msg){
        // Compiled out while DOLOG is false.
        if (DOLOG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Action listener for the event click on the button.
     */
    @Override
    public void onClick(View v) {
        // The header button on small devices and the inline button share this id, so both reach
        // this branch.
        if (v.getId() == R.id.ti_button_record) {
        	log("recordButton onClick");
        	
        	if (UserInteraction.getInstance().isAllowedToExecute()) {
                if(RecognitionState.getState() == RecognitionState.IDLE_STATE) {
                    // Starts an update check before each recognition.
                    checkForUpdate();
                    // Small devices run recognition in RecognitionActivity (result under request
                    // code 1); larger devices run it inline in RecognitionView.
                    if(MainActivity.isSmallDevice()) {
                        Intent intent = new Intent(getApplicationContext(), RecognitionActivity.class);
                        intent.putExtra("RecTimeout", mRecognitionTimeout);
                        startActivityForResult(intent, 1);
                    } else {
                    	log("on starting");
                        mRecognitionView.startRecognition(getApplicationContext());
                    }
                }
            }
        } else if (v.getId() == R.id.ti_button_recording) {
            // Cancel is ignored in ERROR_STATE; the error dialog's dismiss listener restores IDLE.
            if (UserInteraction.getInstance().isAllowedToExecute() &&
                    RecognitionState.getState() != RecognitionState.ERROR_STATE) {
                stopRecognition();
            }
        }
    }

    /**
     * Handling the error of the recognition, showing error message and resetting the state.
     * @param errorCode String value of the error code.
     * @param message String value of the error message.
     * @param running boolean to check if the identify song is still running.
     */
    public void error(String errorCode, String message,final boolean running) {
        // Logs without the DOLOG switch, so errors always reach the log.
        Log.e("TrackID error:", "error - errorCode: " + errorCode + " errorMessage: " + message);

        // While identification is still running, the state is left as it is and only the message
        // is shown.
        if (!running) {
            RecognitionState.setState(RecognitionState.ERROR_STATE);
        }
        // Turns the code and raw message into display text, keyed by this class's simple name.
        String mErrorMsg = ErrorMessageHelper.getInstance().getParsedErrorMessage(getClass().getSimpleName(), errorCode, message);
        if(mMenuHandler != null) {
            // Dismissing the dialog puts the state back to IDLE, unless the run was still going,
            // and clears the handler's dialog reference.
            mMenuHandler.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                	log("dismissing error dialog");

                    if (!running) {
                        RecognitionState.setState(RecognitionState.IDLE_STATE);
                    }
                    mMenuHandler.setDialogNull();
                }
            });
            // No dialog is posted to an activity that is finishing.
            if(!isFinishing()) {
                mMenuHandler.setActivity(this);
                mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_ERROR, mErrorMsg));
            }

            // Everything in this block needs mMenuHandler; after onDestroy nulls it, no dialog is
            // shown, the headers are left unchanged and a non-running error keeps ERROR_STATE.
            if(!MainActivity.isSmallDevice()) {
                setUpdateProgressBar(false);
                hideRecordingHeader();
                showRecordHeader();
            }
        }
    }

    /**
     * Shows no match dialog.
     */
    public void noMatchDialog(String errorMessage) {
        // The SHOW_NO_MATCH message carries a two-element array: the message, then the failure
        // reason string.
        Object[] vec = new Object[2];
        vec[0] = errorMessage;
        vec[1] = failureReasonHelper.getRecognitionFailureReasonString();

        if(mMenuHandler != null) {
            mMenuHandler.setActivity(this);
            mMenuHandler.sendMessage(MessageUtils.getMessage(MenuHandler.SHOW_NO_MATCH, vec));
        }
    }

    private void stopRecognition() {
    	log("stopRecognition");
        // Stops the animation loop and swaps the headers before stopping RecognitionView, then
        // sets IDLE last.
        setUpdateProgressBar(false);
        hideRecordingHeader();
        showRecordHeader();
        mRecognitionView.stopRecognition();
        RecognitionState.setState(RecognitionState.IDLE_STATE);
    }

    /**
     * Start time for the elapsed-time progress in updateProgressBar.
     */
    public static void setRecognitionStartingTime(long startTime) {
        mRecognitionStartingTime = startTime;
    }

    /**
     * Restarts recognition.
     */
    public void restartRecognition() {
        // Starts the inline recognition again with no state checks.
        mRecognitionView.startRecognition(getApplicationContext());
    }

    /**
     * Start the recording animation.
     */
    public void showRecordingAnimation() {
        // PROGRESS_FINISH resets the bar and turns the loop flag off, so the flag is set true
        // again just before the thread starts.
        setProgressValue(0);
        setUpdateProgressBar(true);

        updateProgressBar(PROGRESS_FINISH);

        setUpdateProgressBar(true);
        // Shows the recording header in place of the record header.
        hideRecordHeader();
        showRecordingHeader();

        /*
         * Create a new thread for the recording animation,
         * so that it can run simultaneously in the main UI.
         */
        progressThread = new Thread(new Runnable() {
            public void run() {
                while (updateProgressBar)
                {
                    //update the UI on the UI thread.
                     runOnUiThread(new Runnable()
                     {
                         public void run()
                         {
                             updateProgressBar(PROGRESS_UPDATE);
                         }
                     });
                     try
                     {
                         Thread.sleep(100);
                     }
                     catch(InterruptedException e)
                     {
                    	 // An interrupt does not end the loop; only the flag does.
                    	 log("Thread interrupted during sleep. Ignore.");
                     }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Updates the recording progress bar according to the given mode.
     */
    public void updateProgressBar(int mode) {
        switch (mode) {
        case HistoryActivity.PROGRESS_UPDATE:
            // Elapsed milliseconds since the recognition started; for example, started 1200 ms ago
            // gives 1200 on a bar whose max is 4500.
            int progress = (int) (System.currentTimeMillis() - mRecognitionStartingTime);
            // Do not update the progress if its already at sProgress.
            if(progress > HistoryActivity.sProgress) {
                this.getProgressBar().setProgress(progress);
                setProgressValue(progress);
            }
            break;
        case HistoryActivity.PROGRESS_IDENTIFYING:
            // Stops the animation loop and fills the bar to its 4500 max.
            setUpdateProgressBar(false);
            this.getProgressBar().setProgress(this.getProgressBar().getMax());
            setProgressValue(this.getProgressBar().getMax());
            break;
        case HistoryActivity.PROGRESS_FINISH:
            // Stops the loop, clears indeterminate mode and sets the bar back to zero.
            setUpdateProgressBar(false);
            this.getProgressBar().setIndeterminate(false);
            this.getProgressBar().setProgress(0);
            setProgressValue(0);
            break;
        default:
            break;
        }
    }

    private void setProgressValue(int val){
        sProgress = val;
    }

    /**
     * Called directly, so only from the UI thread.
     */
    private void showRecordingHeader(){
        findViewById(R.id.recording_button_include).setVisibility(View.VISIBLE);
    }

    private void hideRecordingHeader() {
        // Posted through runOnUiThread because error() is public and other classes may call it;
        // when the caller is already on the UI thread it runs at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.recording_button_include).setVisibility(View.GONE);
            }
        });

    }

    private void showRecordHeader() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.record_button_include).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideRecordHeader(){
        // Called directly, so only from the UI thread.
        findViewById(R.id.record_button_include).setVisibility(View.GONE);
    }

    private int getIntegerAppProperty(String key, int def) {
        log("getAppProperty("+key+")");
        Bundle bd;
        int result = def;
        try {
            ComponentName comp = this.getComponentName();
            // Reads meta-data from this activity's manifest entry, not the application's.
            // Bundle.getInt returns the default when the key is missing or not an int.
            ActivityInfo act = this.getApplicationContext().getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);
            bd = act.metaData;
            if (bd != null)
                result = bd.getInt(key, def);
        } catch (PackageManager.NameNotFoundException e) {
        	log("getIntegerAppProperty - NameNotFoundException");
        }
        return (result);
    }

    private RecordingAnimationHelper getProgressBar() {
        if (progressBar == null) {

            // Bar maximum, in milliseconds, compared against the elapsed time in PROGRESS_UPDATE.
            final int recordingTime = 4500;

            progressBar = new RecordingAnimationHelper();
            // Set up the progress bar
            progressBar.init(this.getApplicationContext(), findViewById(R.id.recording_button_include));
            progressBar.setMax(recordingTime);
            progressBar.setProgress(0);
        }

        // Re-binds the helper to the current view tree unless its animation has already started.
        if (!progressBar.isAnimationStarted()) {
		/*
		 * Tell the recordingAnimation helper to initialize this object again, because if the screen orientation changes this will make the animation lose
		 * its reference
		 */
            progressBar.init(this.getApplicationContext(), findViewById(R.id.recording_button_include));
        }

        return progressBar;
    }

    /**
     * Stops recognition when hardware button is pressed.
     * Uses a user interaction lock to prevent concurrent access.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        log("onKeyDown");

        // On small devices every key goes unhandled here. On larger devices back is consumed while
        // recording or identifying, even when the lock refuses the stop.
        if (!MainActivity.isSmallDevice()) {
            /*
             * Hardware button:
             */
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (RecognitionState.getState() == RecognitionState.RECORDING_STATE
                        || RecognitionState.getState() == RecognitionState.IDENTIFYING_STATE) {
                    if (UserInteraction.getInstance().isAllowedToExecute()) {
                        stopRecognition();
                        UserInteraction.getInstance().isAllowedToExecute();
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Checks for an application update.
     */
    private void checkForUpdate() {
        // Delegates to MainActivity's static check.
        MainActivity.checkForUpdate();
    }

    private void setUpdateProgressBar(boolean value){
        // Writes the shared volatile loop flag that the animation thread polls.
        updateProgressBar = value;
    }
}
