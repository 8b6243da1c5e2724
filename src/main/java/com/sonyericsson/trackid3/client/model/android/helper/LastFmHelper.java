package com.sonyericsson.trackid3.client.model.android.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.trackid3.client.model.ModelImpl;

/**
 * Helper class to tell Last FM what to do.
 *
 */
public class LastFmHelper {

    /**
   	 * The intent string to inform Last FM that a new song should be scrobbled.
   	 */
    public static final String LAST_FM_INTENT_SCROBBLE = "fm.last.android.metachanged";

    /**
   	 * The intent string to inform Last FM that a song should be loved.
   	 */
    public static final String LAST_FM_INTENT_LOVE = "fm.last.android.LOVE";

    /**
   	 * The intent string to inform Last FM that playback of the current track is complete.
   	 */
    public static final String LAST_FM_INTENT_PLAYBACK_END = "fm.last.android.playbackcomplete";

    /**
   	 * The intent string to inform Last FM that the onscreen widget listens to stop button..
   	 */
    public static final String LAST_FM_WIDGET_STOP = "fm.last.android.widget.STOP";

    /**
   	 * The intent string to inform Last FM that the onscreen widget listens to skip button.
   	 */
    public static final String LAST_FM_WIDGET_SKIP_START = "fm.last.android.widget.SKIP";

    /**
   	 * The intent string that the player listens for.
   	 */
    public static final String LAST_FM_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    /**
   	 * The Last FM account type.
   	 */
    public static final String LAST_FM_ACCOUNT_TYPE = "fm.last.android.account";

    /**
     * The Last FM package name on the phone.
     */
    public static final String LAST_FM_PACKAGE_NAME = "fm.last.android";

    /**
     * The Last FM player activity that is set to disabled/enabled.
     */
    public static final String LAST_FM_PLAYER_ACTIVITY = LAST_FM_PACKAGE_NAME + ".activity.Player";

    /**
     * The Last FM radio prefix.
     */
    public static final String LAST_FM_PROTOCOL = "lastfm://artist/";

    /**
   	 * The similar artists extension.
   	 */
    public static final String SIMILAR_ARTISTS = "/similartists";

    /**
     * The config property that lists country codes in which Last FM radio is enabled.
     */
    public static String LAST_FM_RADIO_ENABLED_COUNTRIES_PROPERTY = "LastFmRadioEnabledCountries";

    /**
     * The full class name is used as the log tag.
     */
    private static final String LOG_SUFFIX = LastFmHelper.class.getName();

    private Context context;
	private Activity activity;
    private String artistName;
    private String albumName;
    private String trackName;
    private boolean scrobbleHasBeenExecuted;
    private boolean trackIsLoved;

	/**
	 * LastFmHelper constructor.  
     * @param activity The ui activity.
	 */
    public LastFmHelper(Activity activity) {
    	// Broadcasts go through the application context. The activity is kept only for starting
    	// the radio player.
    	this.context = activity.getApplicationContext();
		this.activity = activity;
        // Starts uninitialised, so scrobble and love only log until initLastFmDetails supplies all
        // three names.
        initParams();
    }

    /**
     * Inits the values that are needed to reporting track info to Last FM.
     * @param artistName The artist name of the current track.
     * @param albumName The album name of the current track.
     * @param trackName the track name of the current track.
     */
    public void initLastFmDetails(String artistName, String albumName, String trackName) {
        // The previous track is ended before the reset. This broadcast is sent even when no track
        // was set.
        this.playBackComplete();
        this.initParams();
        this.artistName = artistName;
        this.albumName = albumName;
        this.trackName = trackName;
    }

    /**
     * Scrobbles the current track, once per initialised track.
     */
    public void scrobbleTrack() {
        log("Trying to scrobble track..");
        // At most one scrobble is sent per initialised track.
        if (this.isInitiated() && !this.scrobbleHasBeenExecuted) {
            Intent intent = new Intent(LAST_FM_INTENT_SCROBBLE);
            intent.putExtra("artist", this.artistName);
            intent.putExtra("album", this.albumName);
            intent.putExtra("track", this.trackName);
            intent.putExtra("lastfm.nowplaying", true);
            // The duration is fixed at 180000 ms (3 minutes), whatever the real track length.
            intent.putExtra("duration", new Long(180000));
            this.context.sendBroadcast(intent);
            this.scrobbleHasBeenExecuted = true;
        } else {
            log("Scrobble was called but Last FM data was NOT setup or scrobble is already done!");
        }
    }

    /**
     * Loves the current track, scrobbling it first if that has not been done.
     */
    public void loveTrack() {
        log("Trying to love track..");
        if (this.isInitiated()) {
            if (!this.scrobbleHasBeenExecuted) {
                log("Scrobbling was not done - scrobbling!");
                // The love broadcast carries no track extras. The track details travel only in the
                // scrobble broadcast sent before it.
                this.scrobbleTrack();
            }
            if (!this.trackIsLoved) {
                Intent intent = new Intent(LAST_FM_INTENT_LOVE);
                this.context.sendBroadcast(intent);
                this.trackIsLoved = true;
                // After loving, playback complete is broadcast, but the fields stay set, so later
                // love calls only log.
                this.playBackComplete();
            } else {
                log("Track is already loved..");
            }
        } else {
            log("Love was called but Last FM data was NOT setup");
        }
    }

    /**
     * Starts playing artist radio.
     */
    public void playArtistRadio() {
        String lastFMRadioUri = LAST_FM_PROTOCOL + Uri.encode(this.artistName) + SIMILAR_ARTISTS;
        Uri radioUri = Uri.parse(lastFMRadioUri);
        log("Sending intent to play play artist radio " + radioUri.toString());
        Intent playRadio = new Intent(Intent.ACTION_VIEW, radioUri);
        this.activity.startActivity(playRadio);
    }

    /**
     * Checks if there, at all, are any users on this phone via the last fm account type.
     * @param context The application context that is used for the accountmanager.
     * @return True if at least one Last FM account is found, false if not.
     */
    public static boolean areThereLastFmUsers(Context context) {
        boolean foundAccount = false;
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] LastFMAccounts = manager.getAccountsByType(LAST_FM_ACCOUNT_TYPE);
        // A null or empty account array means no users.
        if (LastFMAccounts != null && LastFMAccounts.length > 0) {
            foundAccount = true;
        }
        return foundAccount;
    }

    private void playBackComplete() {
        Intent intent = new Intent(LAST_FM_INTENT_PLAYBACK_END);
        this.context.sendBroadcast(intent);
    }

    private boolean isInitiated() {
        // All three names must be non-null and non-empty.
        return this.trackName != null
                && this.trackName.length() > 0
                && this.artistName != null
                && this.artistName.length() > 0
                && this.albumName != null
                && this.albumName.length() > 0;
    }

    /**
     * Clearing the flags lets the next track be scrobbled and loved once again.
     */
    private void initParams() {
        this.artistName = null;
        this.albumName = null;
        this.trackName = null;
        this.scrobbleHasBeenExecuted = false;
        this.trackIsLoved = false;
    }

    private static void log(String msg) {
        ModelImpl.log(LOG_SUFFIX, msg);
    }
}
