/*
 * Builds the list of context-menu item ids offered for a track and runs the item the user picks.
 * The constructor creates an IntentHelper from the activity. getTrackContextMenu asks that
 * IntentHelper whether each optional target is available and adds only the ids that pass.
 * executeOption switches on the same ids and passes the positional string arguments to the
 * matching IntentHelper call. Several ids throw RuntimeException instead, because their action
 * belongs to another helper. Callers must supply args in the order each case reads them, since a
 * missing entry raises ArrayIndexOutOfBoundsException.
 */
package com.sonyericsson.trackid3.client.model.android.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class ContextMenuHelper {

    /**
     * Ids run from 101 to 117 and each value is distinct, though declaration order differs from
     * numeric order (113 is declared before 109); the switch in executeOption relies on them being
     * distinct.
     */
    public static final int TRACK_DOWNLOAD_CONTEXT_MENU_ID = 101;
    public static final int TRACK_SHARE_EMAIL_CONTEXT_MENU_ID = 102;
    public static final int TRACK_SHARE_SMS_CONTEXT_MENU_ID = 103;
    public static final int TRACK_TWEET_CONTEXT_MENU_ID = 104;
    public static final int TRACK_YOUTUBE_CONTEXT_MENU_ID = 105;
    public static final int TRACK_GOOGLE_SEARCH_CONTEXT_MENU_ID = 106;
    public static final int TRACK_PLAY_IN_SPOTIFY_MENU_ID = 107;
    public static final int TRACK_LOVE_ON_LASTFM_CONTEXT_MENU_ID = 113;
    public static final int TRACK_GOOGLE_SEARCH_LYRICS_CONTEXT_MENU_ID = 109;
    public static final int TRACK_PLAY_ARTIST_IN_LASTFM_CONTEXT_MENU_ID = 111;
    public static final int TRACK_SCROBBLE_ON_LASTFM_CONTEXT_MENU_ID = 112;
    public static final int TRACK_CREATE_PANDORA_STATION_CONTEXT_MENU_ID = 110;
    public static final int TRACK_YOUKU_CONTEXT_MENU_ID = 108;
    public static final int TRACK_FACEBOOK_LIKE_CONTEXT_MENU_ID = 115;
    public static final int TRACK_SHARE_ON_FACEBOOK_CONTEXT_MENU_ID = 114;
    public static final int TRACK_AMAZON_SEARCH_CONTEXT_MENU_ID = 116;
    public static final int TRACK_PLAY_IN_3_MUSIC_MENU_ID = 117;

    /**
     * Used by both public methods: it answers the visibility checks and launches the share, search
     * and play intents.
     */
    private IntentHelper intentHelper = null;
    private Context context;

    public ContextMenuHelper(Activity activity) {
        intentHelper = new IntentHelper(activity);
        // Only the application context is stored here; it is needed by the Last.fm radio country
        // check.
        this.context = activity.getApplicationContext();
    }

    /**
     * The result keeps insertion order. Download, Google search, lyrics search and tweet are
     * always present, and the rest depend on IntentHelper checks. Example: if only the email and
     * YouTube checks pass, the vector is 101, 106, 109, 102, 104, 105. The Pandora and both
     * Facebook ids are never added here.
     */
    public Vector<Integer> getTrackContextMenu() {
        Vector<Integer> v = new Vector<Integer>();
        v.addElement(TRACK_DOWNLOAD_CONTEXT_MENU_ID); // download store
        v.addElement(TRACK_GOOGLE_SEARCH_CONTEXT_MENU_ID); // search google
        v.addElement(TRACK_GOOGLE_SEARCH_LYRICS_CONTEXT_MENU_ID);
        if (intentHelper.checkIfEmailVisible()) {
            v.addElement(TRACK_SHARE_EMAIL_CONTEXT_MENU_ID);
        }
        if (intentHelper.checkIfSMSVisible()) {
            v.addElement(TRACK_SHARE_SMS_CONTEXT_MENU_ID);
        }
        v.addElement(TRACK_TWEET_CONTEXT_MENU_ID); // Tweet
        if (intentHelper.checkIfYouTubeVisible()) {
            v.addElement(TRACK_YOUTUBE_CONTEXT_MENU_ID);
        }

        if (intentHelper.checkIfSpotifyVisible()) {
            v.addElement(TRACK_PLAY_IN_SPOTIFY_MENU_ID);
        }

        if (intentHelper.checkIf3MusicVisible()) {
            log("Adding 3 mobile button");
            v.addElement(TRACK_PLAY_IN_3_MUSIC_MENU_ID);
        }

        if (intentHelper.checkIfYoukuVisible()) {
            v.addElement(TRACK_YOUKU_CONTEXT_MENU_ID);
        }

        // Scrobble and love are added together. Play-artist is added only when Last.fm is visible
        // and the country check also passes, so it never appears without the other two.
        if (this.intentHelper.checkIfLastFmVisible()) {
            v.addElement(TRACK_SCROBBLE_ON_LASTFM_CONTEXT_MENU_ID);
            v.addElement(TRACK_LOVE_ON_LASTFM_CONTEXT_MENU_ID);
            if (this.intentHelper.checkIfLastFmRadioIsEnabledInMyCountry(this.context)) {
                v.addElement(TRACK_PLAY_ARTIST_IN_LASTFM_CONTEXT_MENU_ID);
            }
        }
        if (intentHelper.checkIfAmazonMp3Visible()) {
            v.addElement(TRACK_AMAZON_SEARCH_CONTEXT_MENU_ID);
        }

        return v;
    }

    /**
     * Executes the action of a selected context menu item.
     *
     * @param itemId View id of the context menu item selected.
     * @param args Optional arguments that can be used when launching intents
     **/
    public void executeOption(int itemId, String... args) {

        // Ids whose case throws must be routed to another helper before this call, otherwise the
        // exception reaches the caller. An id that is not listed falls to default and does
        // nothing.
        switch (itemId) {
            // Handled in {@link StoreHelper}
            case ContextMenuHelper.TRACK_DOWNLOAD_CONTEXT_MENU_ID:
                throw new RuntimeException("Use StoreHelper to execute option.");

            case ContextMenuHelper.TRACK_SHARE_EMAIL_CONTEXT_MENU_ID:
                // Email needs at least two args, subject then body. A third arg is the optional
                // public id. Example: args ("Subject", "Body") gives a null publicId.
                String emailSubject = args[0];
                String emailBody = args[1];
                // 2 = Public id
                String publicId = null;
                if (args.length > 2) {
                    publicId = args[2];
                }
                this.intentHelper.shareAsEmail(emailSubject, emailBody, publicId);
                break;

            case ContextMenuHelper.TRACK_SHARE_SMS_CONTEXT_MENU_ID:
                // SMS needs one arg, the message. A second arg, if present, is the public id;
                // otherwise null is passed.
                String smsMessage = args[0];
                // 1 = Public id
                String smsPublicId = null;
                if (args.length > 1) {
                    smsPublicId = args[1];
                }
                this.intentHelper.shareAsSMS(smsMessage, smsPublicId);
                break;
            // Handled in {@link TwitterHelper}
            case ContextMenuHelper.TRACK_TWEET_CONTEXT_MENU_ID:
                throw new RuntimeException("Use TwitterHelper to execute option.");
            case ContextMenuHelper.TRACK_YOUTUBE_CONTEXT_MENU_ID:
                // Only args[0] is used, as the YouTube search query.
                String youTubeQuery = args[0];
                this.intentHelper.searchYouTube(youTubeQuery);
                break;
            // Handled in {@link GoogleHelper}
            case ContextMenuHelper.TRACK_GOOGLE_SEARCH_CONTEXT_MENU_ID:
                throw new RuntimeException("Use GoogleHelper to execute option.");
            case ContextMenuHelper.TRACK_PLAY_IN_SPOTIFY_MENU_ID:
                // args[0] is passed to playWithSpotify as the Spotify track id.
                String spotifyTrackId = args[0];
                this.intentHelper.playWithSpotify(spotifyTrackId);
                break;
            case ContextMenuHelper.TRACK_YOUKU_CONTEXT_MENU_ID:
                String youkuKeyword = args[0];
                // Both the keyword and the title are required here.
                String youkuTitle = args[1];
                this.intentHelper.searchYouku(youkuKeyword, youkuTitle);
                break;
            // Handled in {@link GoogleHelper}
            case ContextMenuHelper.TRACK_GOOGLE_SEARCH_LYRICS_CONTEXT_MENU_ID:
                throw new RuntimeException("Use GoogleHelper to execute option.");
            case ContextMenuHelper.TRACK_CREATE_PANDORA_STATION_CONTEXT_MENU_ID:
                throw new RuntimeException("Not implemented yet.");
            case ContextMenuHelper.TRACK_PLAY_ARTIST_IN_LASTFM_CONTEXT_MENU_ID:
                throw new RuntimeException("Use LastFmHelper (not implemented yet) to execute option.");
            case ContextMenuHelper.TRACK_SCROBBLE_ON_LASTFM_CONTEXT_MENU_ID:
                throw new RuntimeException("Use LastFmHelper (not implemented yet) to execute option.");
            case ContextMenuHelper.TRACK_LOVE_ON_LASTFM_CONTEXT_MENU_ID:
                throw new RuntimeException("Use LastFmHelper (not implemented yet) to execute option.");
            case ContextMenuHelper.TRACK_SHARE_ON_FACEBOOK_CONTEXT_MENU_ID:
                throw new RuntimeException("Use FacebookHelper (not implemented yet) to execute option.");
            case ContextMenuHelper.TRACK_FACEBOOK_LIKE_CONTEXT_MENU_ID:
                throw new RuntimeException("Use FacebookHelper (not implemented yet) to execute option.");
            case ContextMenuHelper.TRACK_AMAZON_SEARCH_CONTEXT_MENU_ID:
                // Amazon needs two args, artist first and song second.
                String amazonMp3Artist = args[0];
                String amazonMp3Song = args[1];
                this.intentHelper.searchAmazonMp3(amazonMp3Artist, amazonMp3Song);
                break;
            case ContextMenuHelper.TRACK_PLAY_IN_3_MUSIC_MENU_ID:
                log("Launching play in 3 music intent.");
                // This case needs four arguments, in the order ISRC, song, artist, album.
                String isrc = args[0];
                String song = args[1];
                String artist = args[2];
                String album = args[3];
                this.intentHelper.playIn3Music(isrc, song, artist, album);
                break;
            default:
                break;
        }

    }

    /**
     * Writes at info level through android.util.Log, tagged with the runtime class's simple name.
     */
    private void log(String string) {
        Log.i(this.getClass().getSimpleName(), string);
    }
}
