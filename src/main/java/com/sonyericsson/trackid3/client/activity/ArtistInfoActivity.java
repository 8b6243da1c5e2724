/*
 * Builds an artist screen from the artist info held by the ArtistInfoTO singleton: the name from
 * an intent extra, a header image, the biography, top tracks, discography and an ad frame.
 * onCreate finishes the activity at once if the ApplicationManager is not initialized or no artist
 * info is available. Tapping a top track stores that TrackItem in a static field guarded by
 * MUTEX_TRACK and opens TrackDetailsActivity. Tapping a discography track shows a spinner dialog
 * through a static TrackInfoHandler and asks the TrackInfoManager to load the track; cancelling
 * the dialog sets a static flag, exposed by isCancelled, and cancels that handler. Tapping the
 * biography expands it through an animation and its listener, and tapping the expanded text
 * collapses it again.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.DiscographyExpandableAdapter;
import com.sonyericsson.trackid3.client.adapter.TopTracksAdapter;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.android.manager.track.TrackInfoManager;
import com.sonyericsson.trackid3.client.model.domain.ArtworkItem;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.ads.AdLocation;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.domain.artist.TrackInfo;
import com.sonyericsson.trackid3.client.to.ArtistInfoTO;
import com.sonyericsson.trackid3.client.utils.AlbumArtDirections;
import com.sonyericsson.trackid3.client.utils.ArtistInfoAnimation;
import com.sonyericsson.trackid3.client.utils.OnAdsLoadedListener;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.view.AdsView;
import com.sonyericsson.trackid3.client.view.handler.TrackInfoHandler;
import com.sonyericsson.trackid3.client.widget.WrapExpandableListView;
import com.sonyericsson.trackid3.client.widget.WrapListView;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * This shows artist info
 */
public class ArtistInfoActivity extends Activity implements OnAdsLoadedListener {

    /**
     * Intent extra key for the artist id, which onCreate reads into mArtistId.
     */
    public static final String ARTIST_ID = "artist.info.id";

    /**
     * Intent extra key for the display name, which onCreate puts into the header text view.
     */
    public static final String ARTIST_NAME = "artist.info.name";

    /**
     * Dialog id shown through trackHandler when a discography track is tapped; onCreateDialog
     * builds the same spinner dialog for any id, and its cancel listener removes this id.
     */
    public static final int PROGRESS_DIALOG = 1;

    /**
     * Track item shared through static methods, read and written only while holding MUTEX_TRACK;
     * it is set when a top track is tapped, just before TrackDetailsActivity is started.
     */
    private static TrackItem sTrackItem;
    public static final Object MUTEX_TRACK = new Object();

    private ArtistInfoTO artistInfoInstance;
    private ArtistInfo mArtistInfo;

    private String mArtistId;

    private List mTopTracks;

    private List mDiscography;

    private String mBiography;

    private boolean mAlreadyExpanded;

    private ScrollView mScrollView;

    private AdsView mAdsView;
    /**
     * Replaced on each discography tap and cleared in onDestroy; setCancelLoad(true) cancels the
     * handler it holds.
     */
    private static TrackInfoHandler trackHandler = null;

    /**
     * Static cancel flag, reset to false whenever the spinner dialog is created and set to true
     * when the user cancels it.
     */
    private static boolean mCancelLoad = false;
    private final boolean DOLOG = false;

    /**
     * onCreate
     *
     * @param savedInstanceState
     *        Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        ThemeSelector.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_info);
        // For right-to-left markets the window title is right-aligned; the title view can be
        // absent, hence the null check.
        if (MarketHelper.getInstance().isReverseWritting()) {
            TextView titleView =
                (TextView)getWindow().findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setGravity(Gravity.RIGHT);
            }
        }
        MarketHelper.getInstance().setAutoDirectionality(
            (ScrollView)findViewById(R.id.scrollview_sv));

        // Without an initialized ApplicationManager the activity finishes without filling any
        // views.
        if (!ApplicationManager.getInstance().isInitialized()) {
            log("ApplicationManager is not properly initialized! Leave this activity!");
            finish();
        } else { // ApplicationManager is initialized
            mArtistId = getIntent().getStringExtra(ARTIST_ID);
            String artistName =
                getIntent().getStringExtra(ArtistInfoActivity.ARTIST_NAME);

            // Singleton holding the artist info; if it or its ArtistInfo is null, the activity
            // finishes further down.
            artistInfoInstance = ArtistInfoTO.getInstance();

            mArtistInfo = null;
            if (artistInfoInstance != null) {
                mArtistInfo = artistInfoInstance.getArtistInfo();
            }

            log("ARTIST_ID=" + mArtistId);
            log("ARTIST_NAME=" + artistName);

            TextView text = (TextView)findViewById(R.id.artist_name_tv);
            text.setText(artistName);

            ImageView imageView =
                (ImageView)findViewById(R.id.artist_image_header);

            // An empty URL means no artwork was found, and it leads to the placeholder drawable
            // below.
            String artworkUrlToCheck = "";

            // try to get artist artwork
            if (artistInfoInstance != null && mArtistInfo != null) {
                log("get artist artwork");
                ArtworkItem artwork = mArtistInfo.getArtistImage();
                if (artwork == null
                    || StringUtils.isBlank(artwork.getUrl())) {
                    // no artist artwork...use album art instead
                    log("artist artwork failed, using album art");
                    // Falls back to the current global track's artwork; the caught
                    // NullPointerException covers a missing track or artwork item, leaving the URL
                    // empty so the placeholder is shown.
                    try {
                        ArtworkItem artworkItem =
                            MainActivity.getGlobalTrackItem().getArtworkItem();
                        artworkUrlToCheck = artworkItem.getUrl();
                    } catch (NullPointerException e) {
                        // no current track or artwork
                    }
                } else {
                    log("get url from artwork");
                    artworkUrlToCheck = artwork.getUrl();
                }
            }

            log("Artwork URL: " + artworkUrlToCheck);

            // A cache hit shows the bitmap at once; a miss shows the placeholder and starts a
            // background download, whose result replaces it in onPostExecute.
            if (StringUtils.isBlank(artworkUrlToCheck)) {
                imageView.setImageResource(R.drawable.fbi_album_art);
            } else {
                Bitmap image =
                    ImageManager.getInstance().getImageFromInMemoryCache(
                        artworkUrlToCheck);
                if (image != null) {
                    imageView.setImageBitmap(image);
                } else {
                    imageView.setImageResource(R.drawable.fbi_album_art);
                    downloadImage(artworkUrlToCheck);
                }
            }

            mScrollView = (ScrollView)findViewById(R.id.scrollview_sv);

            mAlreadyExpanded = false;

            if (artistInfoInstance != null && mArtistInfo != null) {
                mBiography = mArtistInfo.getBiography();
                mTopTracks = mArtistInfo.getTopTracks();
                mDiscography = mArtistInfo.getDiscography();

                boolean isUniqueInformation = false;

                // True only when both lists are non-null and empty, so the biography is the only
                // section and is shown without tap-to-expand. For example, empty top tracks with a
                // null discography gives false, and the biography still gets the expand listener.
                if (mTopTracks != null && mTopTracks.isEmpty()
                    && mDiscography != null && mDiscography.isEmpty()) {
                    isUniqueInformation = true;
                } else {
                    isUniqueInformation = false;
                }

                // All sections are filled first, and then the scroll view is moved back to the top
                // so the screen opens at the header.
                setUpBiography(mBiography, isUniqueInformation);
                setUpTopTracks(mTopTracks);
                setUpDiscography(mDiscography);
                moveScrollUp();

                // Ads
                mAdsView = new AdsView(this, findViewById(R.id.advertisement_frame));
                mAdsView.setOnAdsLoadedListener(this);
                mAdsView.getAds(AdLocation.ARTISTINFO_LOC, false);

            } else {
                log("No artist info");
                finish();
            }
        }
    }

    /**
     * AsyncTask.execute throws RejectedExecutionException when its executor refuses the task; the
     * header then keeps the placeholder image.
     */
    private void downloadImage(String artworkUrlToCheck) {
        try {
            new DownloadImageTask().execute(artworkUrlToCheck);
        } catch (RejectedExecutionException e) {
            log("Could not download image. Execution rejected.");
        }
    }

    private void setUpBiography(final String biography,
        final boolean isUniqueInformation) {
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.biographyLayout);
        // A null or empty biography hides the whole biography block.
        if (biography == null || biography.length() == 0) {
            rl.setVisibility(View.GONE);
        } else {
            TextView linkTextView =
                (TextView)findViewById(R.id.ai_biography_info_tv);
            ImageView expandButton =
                (ImageView)findViewById(R.id.ai_biography_more_button);
            // The expand button stays hidden unless there are other sections; in that case the
            // text is cut to four lines and the button is shown.
            expandButton.setVisibility(View.GONE);
            linkTextView.setText(biography);
            if (!isUniqueInformation) {
                linkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {
                        // Ignores taps while the text is expanded; the flag is set in
                        // onAnimationEnd and cleared by the collapse handler.
                        if (!mAlreadyExpanded) {
                            log("Show more information");

                            LinearLayout l =
                                (LinearLayout)findViewById(R.id.toptracksLayout);

                            // The animation is built from the current top offset of the top-tracks
                            // layout, which it animates before the text swap.
                            ArtistInfoAnimation anim =
                                new ArtistInfoAnimation(l.getTop());
                            anim.setAnimationListener(new ArtistInfoAnimationListener());
                            // A gone layout has nothing to animate, so the end handler is called
                            // directly to swap in the expanded text.
                            if (l.getVisibility() == View.GONE) {
                                new ArtistInfoAnimationListener().onAnimationEnd(anim);
                            } else {
                                l.setAnimation(anim);
                                l.startAnimation(anim);
                            }
                        }
                    }
                });
                linkTextView.setMaxLines(4);
                expandButton.setVisibility(View.VISIBLE);
                expandButton.setFocusable(true);
            }
            rl.setVisibility(View.VISIBLE);
        }

    }

    private void setUpTopTracks(final List topTracks) {
        LinearLayout ll =
            (LinearLayout)findViewById(R.id.toptracksLayout);
        // A null or empty list hides the top-tracks section.
        if (topTracks == null || topTracks.isEmpty()) {
            ll.setVisibility(View.GONE);
        } else {
            WrapListView lv =
                (WrapListView)findViewById(R.id.ai_toptracks_lv);
            final TopTracksAdapter adapter =
                new TopTracksAdapter(this, R.layout.artist_info_toptracks);
            adapter.addTopTracks(topTracks);
            lv.setAdapter(adapter);

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> arg0, final View arg1, final int arg2,
                        final long arg3) {

                    // Each tap is checked against UserInteraction; when opening is not allowed,
                    // the tap does nothing.
                    if (UserInteraction.getInstance().isAllowedToOpen()) {
                        final TrackItem ti = (TrackItem)adapter.getItem(arg2);
                        // The tapped item is stored statically before the intent is sent; the
                        // intent itself carries only the public id and flags.
                        setArtistTrackItem(ti);

                        Intent detailsIntent = new Intent(getApplicationContext(), TrackDetailsActivity.class);

                        detailsIntent.putExtra("history", false);

                        // The favourite flag is true exactly when Facebook is disabled for the
                        // market.
                        detailsIntent.putExtra("favourite",
                            !MarketHelper.getInstance().isFacebookEnabled());
                        detailsIntent.putExtra("artist", false);

                        detailsIntent.putExtra("publicid",
                            ti.getPublicId());

                        // Request code 0 is the one onActivityResult checks for a favourite
                        // result.
                        ArtistInfoActivity.this.startActivityForResult(
                            detailsIntent, 0);
                    }

                }
            });

            ll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * receive result from startActivityForResult(Intent, int)
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        // Only request code 0 returning HistoryActivity.RESULT_FAVORITE marks the track as added
        // to favourites; other results only reach the super call.
        if (requestCode == 0 && resultCode == HistoryActivity.RESULT_FAVORITE) {
            HistoryActivity.setAddedAsFavourite(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpDiscography(final List discography) {
        LinearLayout ll =
            (LinearLayout)findViewById(R.id.discographyLayout);

        if (discography == null || discography.isEmpty()) {
            ll.setVisibility(View.GONE);
        } else {
            log("Size of Discography: " + discography.size());
            WrapExpandableListView lv =
                (WrapExpandableListView)findViewById(R.id.ai_discography_elv);

            // The adapter also receives the header image view along with the album and track row
            // layouts.
            final DiscographyExpandableAdapter adapter =
                new DiscographyExpandableAdapter(getApplicationContext(),
                    (ImageView)findViewById(R.id.artist_image_header),
                    R.layout.artist_info_album, R.layout.artist_info_track);
            adapter.addDiscography(discography);

            lv.setAdapter(adapter);

            lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(final ExpandableListView parent, final View v,
                        final int groupPosition, final int childPosition, final long id) {

                    // Taps are also ignored while the activity is finishing; returning false
                    // leaves the click unhandled.
                    if (UserInteraction.getInstance().isAllowedToOpen() && !isFinishing()) {
                        TrackInfo trackInfo =
                            (TrackInfo)adapter.getChild(groupPosition, childPosition);

                        TrackInfoManager manager;
                        // A new handler replaces the static one on each tap, so a later cancel
                        // reaches only the most recent load.
                        trackHandler = new TrackInfoHandler(ArtistInfoActivity.this);
                        manager =
                            ApplicationManager.getInstance().getTrackInfoManager(trackHandler);
                        // The spinner is shown before the load starts, so the user can cancel
                        // while it runs.
                        trackHandler.showDialog(PROGRESS_DIALOG);
                        manager.loadTrackInfo(trackInfo);

                        return true;
                    }
                    return false;
                }

            });

            ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ads change the layout height, so the view is scrolled back to the top after they load.
     */
    @Override
    public void adsLoadCompleted() {
        moveScrollUp();
    }

    /**
     * Downloads the header image in the background at high priority and sets it on the header in
     * onPostExecute, which runs on the UI thread; the bitmap is returned wrapped in a one-element
     * array.
     */
    private class DownloadImageTask extends AsyncTask<Object, Void, Object[]> {
        String url;

        @Override
        protected Object[] doInBackground(final Object... params) {
            // The first parameter must be the image URL as a String.
            url = (String)params[0];
            Bitmap image =
                ImageManager.getInstance().getImage(
                    getApplicationContext(), url, AlbumArtDirections
                        .getForPriority(ImagePriority.HIGH));
            return new Object[] {image};
        }

        @Override
        protected void onPostExecute(final Object[] result) {
            // A null bitmap leaves the placeholder in place; the header view is looked up again
            // and skipped if it is not found.
            Bitmap image = (Bitmap)result[0];
            if (image != null) {
                ImageView imageView =
                    (ImageView)findViewById(R.id.artist_image_header);
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                }
            }
        }

    }

    private void log(final String msg) {
    }

    /**
     * Move scroll up. The scrolling itself is posted to the UI thread.
     */
    private void moveScrollUp() {
        // runOnUiThread lets any thread call this, and the inner post delays fullScroll until
        // queued layout work has run, so the scroll applies to the laid-out content.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
            }
        });
    }

    /**
     * Getter for Artist Trackitem
     *
     * @return TrackItem
     */
    protected static TrackItem getArtistTrackItem() {
        synchronized (MUTEX_TRACK) {
            return sTrackItem;
        }
    }

    /**
     * Set the Track item
     *
     * @param ti
     *        TrackItem
     */
    public static void setArtistTrackItem(final TrackItem ti) {
        synchronized (MUTEX_TRACK) {
            sTrackItem = ti;
        }
    }

    /**
     * Runs when the expand animation ends, or is called directly when there is nothing to animate.
     * It swaps the collapsed text view for the expanded one with the same text, changes the button
     * image, sets the expanded flag, scrolls up and installs the collapse handler.
     */
    public class ArtistInfoAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(final Animation animation) {
            // Not used
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            TextView linkTextView =
                (TextView)findViewById(R.id.ai_biography_info_tv);
            (findViewById(
                R.id.ai_biography_info_tv_expanded)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(
                R.id.ai_biography_info_tv_expanded)).setText(linkTextView
                    .getText());
            linkTextView.setVisibility(View.GONE);
            linkTextView.setEllipsize(null);

            ((ImageView)findViewById(R.id.ai_biography_more_button))
                .setImageResource(R.drawable.ti_infinity_btn_b);

            mAlreadyExpanded = true;
            moveScrollUp();
            findViewById(R.id.ai_biography_info_tv_expanded).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0) {

                        // Collapses only while expanded and while artist info is still present.
                        if (mAlreadyExpanded && artistInfoInstance != null
                            && mArtistInfo != null) {

                            try {
                                // With a blank biography the views stay as they are, but the flag
                                // is still reset below.
                                if (StringUtils.isNotBlank(mBiography)) {
                                    (findViewById(
                                        R.id.ai_biography_info_tv_expanded))
                                        .setVisibility(View.GONE);
                                    TextView linkTextView = (TextView)findViewById(
                                        R.id.ai_biography_info_tv);
                                    linkTextView
                                        .setVisibility(View.VISIBLE);

                                    ((ImageView)findViewById(
                                        R.id.ai_biography_more_button))
                                        .setImageResource(R.drawable.ti_infinity_btn_a);

                                }
                            } catch (NullPointerException e) {
                                // A missing view during the collapse closes the activity.
                                finish();
                            }
                            mAlreadyExpanded = false;
                            moveScrollUp();
                        }
                    }
                });
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
            // Only logs; repeats need no action here.
            Log.d("Animation Example", "onAnimationRepeat");
        }
    }

    // cancel handling

    /**
     * Creates the dialog
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Each new dialog resets the cancel flag so an earlier cancel does not carry over to the
        // next load.
        setCancelLoad(false);
        LayoutInflater inflater =
            (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.spinner_dialog, null);

        final Dialog alertDialog = new Dialog(this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(layout);
        alertDialog.setCanceledOnTouchOutside(false);
        // On cancel (for example the back key, since outside touches do not cancel) the flag is
        // set, which cancels the handler, and the dialog is removed so the next showDialog builds
        // a fresh one.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                setCancelLoad(true);
                removeDialog(PROGRESS_DIALOG);
            }
        });
        return alertDialog;
    }

    /**
     * Check if the load is cancelled
     *
     * @return boolean true if we are cancelled
     */
    public static boolean isCancelled() {
        // Returns the flag set by the dialog's cancel listener and reset in onCreateDialog.
        return mCancelLoad;
    }

    /**
     * Set if the load should be cancelled
     *
     * @param cancelled
     *        boolean if we should cancel
     */
    public static void setCancelLoad(final boolean cancelled) {
        mCancelLoad = cancelled;
        // Only a true value reaches the handler; false just resets the flag.
        if (trackHandler != null && cancelled) {
            trackHandler.cancel();
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handler so a later setCancelLoad(true) does not reach this destroyed
        // activity's handler, and cancels any pending ad request.
        trackHandler = null;
        if (mAdsView != null) {
            mAdsView.cancel();
        }
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When auto-start is enabled, this screen closes each time it resumes.
        if (MainActivity.isAutoStartEnabled()) {
            finish();
        }
    }

}
