/*
 * Fills the track details screen of TrackDetailsActivity with a track's title, artist, album and
 * album art, then builds a list of action rows from the options ContextMenuHelper reports as
 * available. showTrack is the entry point: it stores the track that onClick later reads, and art
 * missing from ImageManager's memory cache is fetched on a background AsyncTask and set when it
 * completes. Each row is tagged with its menu ID and sends clicks back to this object, which
 * dispatches on the tag to the store, Twitter, Google or ContextMenuHelper actions, each guarded
 * by externalActionsAllowed. The artist row starts disabled and dimmed; showArtistInfo enables it
 * on the UI thread through the kept artistView reference once artist info with content has loaded.
 */
package com.sonyericsson.trackid3.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.helper.ContextMenuHelper;
import com.sonyericsson.trackid3.client.model.android.helper.GoogleHelper;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.to.ArtistInfoTO;
import com.sonyericsson.trackid3.client.utils.AlbumArtDirections;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;
import com.sonyericsson.trackid3.client.view.handler.StoreHandler;
import com.sonyericsson.trackid3.client.view.handler.TwitterHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.RejectedExecutionException;

public class TrackDetailsViewHelper implements View.OnClickListener {

    private StoreHandler storeHandler;

    private TwitterHandler twitterHandler;

    private GoogleHelper googleHelper;

    /**
     * Set by showTrack and read by onClick; rows only exist after showTrack has built them, so a
     * click always sees the track they were built for.
     */
    private TrackItem trackItem;

    private final TrackDetailsActivity activity;

    private final ContextMenuHelper contextMenuHelper;

    /**
     * Starts true in the constructor; while false, every branch of onClick does nothing, although
     * the rows stay visible.
     */
    private boolean externalActionsAllowed;

    /**
     * The artist row made by the latest addActions call; read by EnableArtistInfo and by the
     * artist branch of onClick, and null until such a row has been built.
     */
    private View artistView;
    /**
     * Alpha values on the 0 to 255 scale passed to ImageView.setAlpha: 100 dims the artist icon
     * while it is disabled, 255 shows it fully opaque.
     */
    private int ALPHA_DIMMED = 100;
    private int ALPHA_HIGHLIGHTED = 255;

    /**
     * Local menu ID for the artist row; it shares a switch with the ContextMenuHelper IDs, so it
     * must differ from each of them or the duplicate case label would not compile.
     */
    private static final int TRACK_ARTIST_CONTEXT_MENU_ID = 110;
    private LayoutInflater inflater;

    /**
     * Helper constructor
     * 
     * @param activity Which {@link TrackDetailsActivity} this helper will help.
     */
    public TrackDetailsViewHelper(TrackDetailsActivity activity) {
        this.activity = activity;
        contextMenuHelper = new ContextMenuHelper(this.activity);
        externalActionsAllowed = true;
        // All handlers are bound to the same activity, so the dialogs and launches they start
        // belong to the track details screen.
        storeHandler = new StoreHandler(this.activity);
        twitterHandler = new TwitterHandler(this.activity);
        googleHelper = new GoogleHelper(this.activity, this.activity.getApplicationContext());
        inflater = LayoutInflater.from(this.activity.getApplicationContext());
    }

    public void showTrack(TrackItem trackItem, boolean navigatedFromChart) {
        this.trackItem = trackItem;
        // finish activity if no valid track item
        if (trackItem.getId() == null || trackItem.getId().equals("") || trackItem != null
                && (trackItem.getTitle() == null || trackItem.getTitle().equals(""))) {
            // A missing or empty ID or title ends the screen here, before any view is filled in.
            this.activity.finish();
        } else {
            // set track title
            TextView titleText = (TextView)activity.findViewById(R.id.title_text);
            titleText.setText(trackItem.getTitle());

            // set artist name
            TextView artistText = (TextView)activity.findViewById(R.id.artist_text);
            artistText.setText(trackItem.getArtistItem().getTitle());

            // set album name
            TextView albumText = (TextView)activity.findViewById(R.id.album_text);
            albumText.setText(trackItem.getAlbumItem().getTitle());

            // set track image
            ImageView imageView = (ImageView)activity.findViewById(R.id.albumart);
            String url = trackItem.getArtworkItem().getUrl();
            // A blank artwork URL shows the placeholder and starts no download.
            if (StringUtils.isBlank(url)) {
                imageView.setImageResource(R.drawable.fbi_album_art);
            } else {
                // A cached bitmap is shown at once; otherwise the placeholder stays until
                // DownloadImageTask replaces it in onPostExecute.
                Bitmap bitmap = ImageManager.getInstance().getImageFromInMemoryCache(url);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // Default image:
                    imageView.setImageResource(R.drawable.fbi_album_art);
                    // Async. download
                    downloadImage(url);
                }
            }

            // create context menu list
            // if any page is closing during this process, check for NPE and quit in case any null
            // objects
            Vector<Integer> trackContextMenu;
            // A NullPointerException here is taken to mean the screen is closing; the return ends
            // showTrack with the action list left unfilled.
            try {
                trackContextMenu = contextMenuHelper.getTrackContextMenu();
            } catch (NullPointerException e) {
                quit();
                return;
            }
            Vector<Integer> availableOptions = trackContextMenu;
            if (availableOptions == null) {
                quit();
            } else {
                // The order of the adds below is the order of rows on screen; e.g. the world
                // market with every option available and the artist feature on gives download,
                // Spotify, 3 Music, YouTube, tweet, email, SMS and artist, so eight rows with
                // seven dividers.
                List<Integer> playActionList = new ArrayList<Integer>();
                if (availableOptions.contains(ContextMenuHelper.TRACK_DOWNLOAD_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_DOWNLOAD_CONTEXT_MENU_ID);
                }
                // Spotify is offered only with a non-empty Spotify ID, since onClick passes that
                // ID as the only value.
                if (availableOptions.contains(ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID)
                        && trackItem.getSpotifyID() != null
                        && !trackItem.getSpotifyID().equals("")) {
                    playActionList.add(ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID);
                }
                if (availableOptions.contains(ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID);
                }
                // The world market gets YouTube and tweets, and China gets Youku. Any other market
                // value gets none of these three.
                if ((MarketHelper.getInstance().getMarket() == MarketHelper.WORLD)
                        && availableOptions.contains(ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID);
                } else if ((MarketHelper.getInstance().getMarket() == MarketHelper.CHINA)
                        && availableOptions.contains(ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID);
                }
                if ((MarketHelper.getInstance().getMarket() == MarketHelper.WORLD)
                        && availableOptions.contains(ContextMenuHelper.TRACK_TWEET_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_TWEET_CONTEXT_MENU_ID);
                }
                if (availableOptions.contains(ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID);
                }
                if (availableOptions.contains(ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID)) {
                    playActionList.add(ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID);
                }
                // The artist row depends only on this flag, not on the options ContextMenuHelper
                // returned.
                if (TrackDetailsActivity.isArtistEnabled()) {
                    playActionList.add(TRACK_ARTIST_CONTEXT_MENU_ID);
                }
                LinearLayout playActionLayout = (LinearLayout)activity.findViewById(R.id.play_actions_list);
                addActions(playActionLayout, playActionList);

                // The list is made visible only after it has been filled.
                playActionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void quit() {
        // Guards the finish call so quit can run from either early exit of showTrack.
        if (this.activity != null) {
            this.activity.finish();
        }
    }

    public void showArtistInfo() {
        // Reads the loaded artist info from the shared ArtistInfoTO instance; the row is enabled
        // only when a biography exists or the discography or top tracks list is non-empty. Posting
        // through runOnUiThread lets this be called from any thread.
        ArtistInfo artistInfo = ArtistInfoTO.getInstance().getArtistInfo();
        // Re-enable artist TextView only in case we have a loaded artistInfo
        if (artistInfo != null) {
            if (artistInfo.getBiography() != null || !artistInfo.getDiscography().isEmpty()
                    || !artistInfo.getTopTracks().isEmpty()) {
                activity.runOnUiThread(new EnableArtistInfo());
            }
        }
    }

    /**
     * Undoes the disabled state set in addActions: row and label enabled, icon back to full alpha.
     * The label's enabled state is what onClick checks before opening artist info, so without this
     * run the artist row ignores taps.
     */
    private class EnableArtistInfo implements Runnable {
        @Override
        public void run() {
            if (artistView != null) {
                View actionView = artistView;
                actionView.setEnabled(true);
                ((TextView) actionView.findViewById(R.id.action_label)).setEnabled(true);
                ((ImageView) actionView.findViewById(R.id.action_icon)).setAlpha(ALPHA_HIGHLIGHTED);
            }
        }
    }

    private void downloadImage(String url) {
        // AsyncTask.execute throws RejectedExecutionException when its executor cannot take the
        // task; the failure goes to log and the placeholder image remains.
        try {
            new DownloadImageTask().execute(url);
        } catch (RejectedExecutionException e) {
            log("Could not download image. Execution rejected.");
        }
    }

    public void setExternalActionsAllowed(boolean allowed) {
        this.externalActionsAllowed = allowed;
    }

    /**
     * Loads the artwork through ImageManager at high priority in doInBackground, then sets it in
     * onPostExecute on the UI thread. The album art view is looked up again there, and a null
     * bitmap or a missing view leaves the screen unchanged.
     */
    private class DownloadImageTask extends AsyncTask<Object, Void, Object[]> {
        String url;

        @Override
        protected Object[] doInBackground(Object... params) {
            url = (String)params[0];
            Bitmap image = ImageManager.getInstance().getImage(
                    TrackDetailsViewHelper.this.activity.getApplicationContext(), url,
                    AlbumArtDirections.getForPriority(ImagePriority.HIGH));
            return new Object[] {
                image
            };
        }

        @Override
        protected void onPostExecute(Object[] result) {
            Bitmap image = (Bitmap)result[0];
            if (image != null) {
                ImageView imageView = (ImageView)TrackDetailsViewHelper.this.activity
                        .findViewById(R.id.albumart);
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                }
            }
        }
    }

    private void addActions(LinearLayout actionLayout, List<Integer> actionList) {

        // Clearing first makes a repeated showTrack rebuild the rows instead of appending a second
        // set.
        actionLayout.removeAllViews();

        boolean firstItem = true;
        // A divider goes before every row but the first, so n rows get n - 1 dividers.
        for (Integer menuId : actionList) {
            // Add divider
            if (firstItem) {
                firstItem = false;
            } else {
                View dividerView = inflater.inflate(R.layout.track_details_action_divider, null);
                actionLayout.addView(dividerView);
            }

            View actionView = inflater.inflate(R.layout.track_details_action_row, null);
            actionView.setFocusable(true);

            // Every row layout has an action_icon and action_label; the switch below fills them
            // per menu ID, and an ID with no case keeps the layout's defaults but is still tagged
            // and clickable.
            ImageView actionIcon = (ImageView)actionView.findViewById(R.id.action_icon);
            TextView actionLabel = (TextView)actionView.findViewById(R.id.action_label);

            // setup based on menuID
            switch (menuId) {
                case ContextMenuHelper.TRACK_DOWNLOAD_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_download);
                    actionLabel.setText(R.string.ti_list_download_txt);
                    break;
                case ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_spotify);
                    actionLabel.setText(getFormattedPlayIn(ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID));
                    break;
                case ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_musik);
                    actionLabel.setText(getFormattedPlayIn(ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID));
                    break;
                case ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_youtube);
                    actionLabel.setText(R.string.ti_list_youtube_txt);
                    break;
                case ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_youku);
                    actionLabel.setText(R.string.ti_list_youku_txt);
                    break;
                case ContextMenuHelper.TRACK_GOOGLE_SEARCH_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_google);
                    actionLabel.setText(R.string.ti_list_google_txt);
                    break;
                case ContextMenuHelper.TRACK_TWEET_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_twitter);
                    actionLabel.setText(R.string.ti_list_twitter_txt);
                    break;
                case ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_email);
                    actionLabel.setText(R.string.ti_list_email_txt);
                    break;
                case ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID:
                    actionIcon.setImageResource(R.drawable.ti_ic_list_sms);
                    actionLabel.setText(R.string.ti_list_sms_txt);
                    break;
                case TRACK_ARTIST_CONTEXT_MENU_ID:
                    // The artist row is built disabled and dimmed, with its label disabled too,
                    // and stays so until EnableArtistInfo runs.
                    actionView.setEnabled(false);
                    actionIcon.setImageResource(R.drawable.ti_ic_list_artist_info);
                    actionIcon.setAlpha(ALPHA_DIMMED);
                    actionLabel.setText(R.string.ti_button_artist_txt);
                    actionLabel.setEnabled(false);
                    artistView = actionView;
                    break;
                default:
                    break;
            }

            // onClick reads this tag back as an Integer to choose the action.
            actionView.setTag(menuId);
            actionView.setOnClickListener(this);
            // keep a reference to the artist info as we re-use this view
            if (menuId == TRACK_ARTIST_CONTEXT_MENU_ID) {
                artistView = actionView;
            }
            actionLayout.addView(actionView);
        }
    }

    /**
     * Returns the "play in" label for Spotify and 3 Music. Any other ID gives null.
     */
    private String getFormattedPlayIn(int menuID) {
        String appName = null;
        // MessageFormat puts the app name into argument {0} of the template; e.g. a template "Play
        // in {0}" would give "Play in Spotify".
        String messageTemplate = activity.getString(R.string.ti_list_play_in_txt);
        switch (menuID) {
            case ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID:
                appName = MessageFormat.format(messageTemplate, "Spotify");
                break;
            case ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID:
                appName = MessageFormat.format(messageTemplate, "3Musik");
                break;
            default:
                break;
        }
        return appName;
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener was tagged with its menu ID in addActions, so the cast
        // and unboxing hold for them.
        int menuId = (Integer)view.getTag();

        switch (menuId) {
            case ContextMenuHelper.TRACK_DOWNLOAD_CONTEXT_MENU_ID:
                // The isShowing check keeps a repeated tap from opening the store chooser a second
                // time while it is still open.
                if (this.externalActionsAllowed && !storeHandler.isShowing()) {
                    storeHandler.showStores(trackItem);
                }
                break;
            case ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID:
                if (this.externalActionsAllowed) {
                    String spotifyId = trackItem.getSpotifyID();
                    String[] activityValues = new String[] {
                        spotifyId,
                    };
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID,
                            activityValues);
                }
                break;
            case ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID:
                if (this.externalActionsAllowed) {
                    // 3 Music gets four values in this order: ISRC, track title, artist title,
                    // album title.
                    String isrc = trackItem.getIsrc();
                    String title = trackItem.getTitle();
                    String artistTitle = trackItem.getArtistItem().getTitle();
                    String albumTitle = trackItem.getAlbumItem().getTitle();
                    String[] activityValues = {
                            isrc, title, artistTitle, albumTitle
                    };
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID,
                            activityValues);
                }
                break;
            case ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed) {
                    // The YouTube search term is the title and artist joined by one space, e.g.
                    // "Song Band" for title "Song" and artist "Band".
                    String ytSearchTerm = trackItem.getTitle() + " "
                            + trackItem.getArtistItem().getTitle();
                    String[] activityValues = new String[] {
                        ytSearchTerm,
                    };
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID,
                            activityValues);
                }
                break;
            case ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed) {
                    // Youku gets two values, both the artist title.
                    String[] activityValues = new String[2];
                    activityValues[0] = trackItem.getArtistItem().getTitle();
                    activityValues[1] = activityValues[0];
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID,
                            activityValues);
                }
                break;
            case ContextMenuHelper.TRACK_GOOGLE_SEARCH_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed) {
                    googleHelper.launchSearch(trackItem);
                }
                break;
            case ContextMenuHelper.TRACK_TWEET_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed && !twitterHandler.isShowing()) {
                    twitterHandler.showTwitterApp(trackItem);
                }
                break;
            case ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed) {
                    String[] activityValues = new String[3];
                    activityValues[0] = activity.getString(R.string.ti_email_subject_txt);
                    String messageTemplate = activity.getString(R.string.ti_email_message_txt);
                    // MessageFormat treats a single quote as the start of quoted text, so a
                    // template such as "It's {0}" would print the literal "{0}"; doubling each
                    // quote makes it a plain apostrophe and keeps the arguments working.
                    if (messageTemplate.indexOf("'") != -1) {
                        messageTemplate = messageTemplate.replace("'", "''");
                    }
                    activityValues[1] = MessageFormat.format(messageTemplate, trackItem.getTitle(),
                            trackItem.getArtistItem().getTitle());
                    // The track's public ID is passed as the third value, after subject and
                    // message body.
                    activityValues[2] = trackItem.getPublicId();
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID,
                            activityValues);
                }
                break;
            case ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID:
                if (this.externalActionsAllowed) {
                    String[] activityValues = new String[2];
                    String messageTemplate = activity.getString(R.string.ti_sms_message_txt);
                    if (messageTemplate.indexOf("'") != -1) {
                        messageTemplate = messageTemplate.replace("'", "''");
                    }
                    // The message is passed through MessageUtils.removeTrademark; if that returns
                    // null, the unmodified formatted message is sent instead.
                    activityValues[0] = MessageUtils.removeTrademark(MessageFormat.format(messageTemplate,
                            trackItem.getTitle(), trackItem.getArtistItem().getTitle()));
                    if (activityValues[0] == null) {
                        activityValues[0] = MessageFormat.format(messageTemplate,
                                trackItem.getTitle(), trackItem.getArtistItem().getTitle());
                    }
                    activityValues[1] = trackItem.getPublicId();
                    this.contextMenuHelper.executeOption(ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID,
                            activityValues);
                }
                break;
            case TRACK_ARTIST_CONTEXT_MENU_ID:
                if (!this.externalActionsAllowed) {
                    break;
                }
                // The label is enabled only by EnableArtistInfo, so artist info opens only after
                // it has loaded and when UserInteraction allows opening a screen.
                TextView artistLabel = (TextView) artistView.findViewById(R.id.action_label);
                if (artistLabel.isEnabled() && UserInteraction.getInstance().isAllowedToOpen()) {
                    Intent i = new Intent(activity, ArtistInfoActivity.class);
                    // The extras come from MainActivity's global track item, not from the
                    // trackItem stored here.
                    i.putExtra("artist.info.id",
                            MainActivity.getGlobalTrackItem().getArtistItem().getId());
                    i.putExtra("artist.info.name",
                            MainActivity.getGlobalTrackItem().getArtistItem().getTitle());
                    activity.startActivity(i);
                }
                break;

            default:
                break;
        }
    }

    private void log(String logMessage) {
    }

}
