package com.sonyericsson.trackid3.client.model.android.helper;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sonyericsson.mobile.hal.info.AbstractNetworkInfoManager;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.domain.AndroidStoreItem;
import com.sonyericsson.trackid3.client.model.android.manager.facebook.AndroidSdkFacebookManager;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
* Helper class used for external intent.
*
*/
public class IntentHelper {
    /**
     * Appended to the SIM-specific action prefix to form the action that the TRE checks and the
     * TRE launch use.
     */
    private static final String INTENT_TYPE_OPEN = "OPEN";
    private static final String SOURCE_NAME = "SonyEricsson:TrackID";
    private static final String INTENT_PARAM_BODY = "body";
    private static final String INTENT_PARAM_SUBJECT = "subject";
    private static final String EMAIL_URL = "emailUrl";
    private static final String SMS_BODY = "smsBody";
    private static final String SMS_MIME_TYPE = "mimetypeSms";
    private static final String LOG_TAG = "" + IntentHelper.class.getSimpleName();
    private static final String YOUTUBE_SEARCH =  "com.google.android.youtube.search";
    private static final String YOUKU_PACKAGE_NAME = "youkuPackageName";
    private static final String YOUKU_CLASS_NAME = "youkuClassName";
    private static final String AMAZON_MP3_PACKAGE_NAME = "amazonMp3PackageName";
    private static final String AMAZON_MP3_CLASS_NAME = "amazonMp3ClassName";
    private static final String YOUTUBE_PACKAGE_NAME = "youtubePackageName";
    private Activity activity;
    private ApplicationManager aManager = null;

    /**
    * Constructor of the class.
    * @param activity
    * Each instance of this class has its own activity in order to be able to trigger activities.
    */
    public IntentHelper(Activity activity) {
        this.activity = activity;
        // The ApplicationManager singleton supplies every configured package name, class name,
        // MIME type and extra key used below.
        aManager = ApplicationManager.getInstance();
    }

    /**
    * Checks if an email-application is found.
    * @return boolean flag
    * is true if a mail-client application is found, otherwise false.
    */
    public boolean checkIfEmailVisible() {
        // Query flags of 0 do not restrict the result to activities with CATEGORY_DEFAULT, so any
        // activity that resolves the configured email URL counts as a mail client.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aManager.getConfigProperty(EMAIL_URL)));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
    * Checks if an SMS-application is found.
    * @return boolean flag
    * is true if a SMS-client application is found, otherwise false.
    */
    public boolean checkIfSMSVisible() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No data URI is set, so only the configured MIME type is matched.
        intent.setType(aManager.getConfigProperty(SMS_MIME_TYPE));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
    * Checks if the online video application <i>YouTube</i> is found.
    * @return boolean flag
    * is true if <i>YouTube</i> is found, otherwise false.
    */
    public boolean checkIfYouTubeVisible() {
        // The configured YouTube package name is matched as a substring of launcher package names,
        // not compared for equality.
        ResolveInfo info = checkIfPackageNameIsMatched(aManager.getConfigProperty(YOUTUBE_PACKAGE_NAME));
        return info != null;
    }

    /**
    * Checks if the online video application <i>YouKu</i> is found.
    * Only users with a Chinese MCC are considered.
    * @return boolean flag
    * is true if <i>YouKu</i> is found, otherwise false.
    */
    public boolean checkIfYoukuVisible() {
        boolean youkuIntentSupported = false;
        boolean youkuVisible = false;
        boolean chineseUser = false;
        // ChinaMCCs is a comma-separated config list, and each entry is trimmed, so "460, 461"
        // matches MCC "461". If getMcc() returns null, equals never matches and the result is
        // false.
        String[] chinaMccs = StringUtils.split(aManager.getConfigProperty("ChinaMCCs"), ",");
        String mcc = AbstractNetworkInfoManager.getInfoManager().getMcc();
        for (int index = 0; index < chinaMccs.length; index++) {
            if (chinaMccs[index].trim().equals(mcc)) {
                chineseUser = true;
                break;
            }
        }

        // Other users always get false without any package lookup.
        if (chineseUser) {
            Intent intent = new Intent(Intent.ACTION_SEARCH);
            // With an explicit class name, the query can only return that one component.
            intent.setClassName(aManager.getConfigProperty(YOUKU_PACKAGE_NAME),
                    aManager.getConfigProperty(YOUKU_CLASS_NAME));
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                youkuIntentSupported = true;
            }

            youkuVisible = youkuIntentSupported;
        }
        return youkuVisible;
    }

    /**
    * Checks if music-application <i>Spotify</i> is found.
    * @return boolean flag
    * is true if <i>Spotify</i> is found, otherwise false.
    */
    public boolean checkIfSpotifyVisible() {
        // Any launcher package whose name contains "com.spotify." matches, so the first such entry
        // wins.
        ResolveInfo info = checkIfPackageNameIsMatched("com.spotify.");
        return info != null;
    }

    /**
    * Checks if TRE-application can be found and that we are not in airplane mode or have an iffy SIM.
    * @return boolean flag
    * is true if TRE is found, otherwise false.
    */
    public boolean checkIf3MusicVisible() {
        boolean visible = false;
        // TRE is treated as unavailable in airplane mode or with an iffy SIM, even if the app is
        // installed.
        if (!LocalizationUtil.isInAirplaneModeOrHaveAnIffySIM(activity.getBaseContext())) {
            // The action depends on the SIM country: an ISO code "dk" gives
            // "se.plusfoursix.dk.tremusik.OPEN".
            String intentAction = "se.plusfoursix.%cc%.tremusik"
                    .replace("%cc%", LocalizationUtil.getSimCcIso(activity)) + "." + INTENT_TYPE_OPEN;
            log("checking for something that listens to " + intentAction);
            Intent intent = new Intent(intentAction);
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
            log((list.size() > 0 ? "Someting" : "Nothing") + " listens to " + intentAction);
            visible = list.size() > 0;
        }
        return visible;
    }

    /**
    * Checks if music-application <i>Amazon MP3</i> can be found.
    * @return boolean flag
    * is true if <i>Amazon MP3</i> is found, otherwise false.
    */
    public boolean checkIfAmazonMp3Visible() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        intent.setClassName(aManager.getConfigProperty(AMAZON_MP3_PACKAGE_NAME),
                aManager.getConfigProperty(AMAZON_MP3_CLASS_NAME));
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    /**
     * Checks if the given intent can be found.
     * @param intentString the intent String
     * @return the intent list
     */
    public List<ResolveInfo> checkIfIntentVisible(String intentString) {
    	// Returns null rather than an empty list when the input is null or empty, or when nothing
    	// resolves, so callers must null-check.
    	List<ResolveInfo> list = null; 
    	if (intentString != null && !intentString.equals("")) {
    		Intent intent = new Intent(intentString);
			list = activity.getPackageManager().queryIntentActivities(intent, 0);
			if (list.size() <= 0) {
				list = null;
			}
    	}
    	return list;
		
    }

    /**
    * Gets the icon of the TRE product.
    * @return the icon, or null if none is found
    */
    public Drawable get3MusicIcon() {
        Drawable drawable = null;
        // Only airplane mode is checked here, so an icon can be returned in cases where
        // checkIf3MusicVisible reports false.
        if (!LocalizationUtil.isInAirplaneMode(activity.getBaseContext())) {
            String intentAction = "se.plusfoursix.%cc%.tremusik"
                    .replace("%cc%", LocalizationUtil.getSimCcIso(activity))
                    + "."
                    + INTENT_TYPE_OPEN;
            log("checking for something that listens to " + intentAction);
            Intent intent = new Intent(intentAction);
            List<ResolveInfo> list =
                activity.getPackageManager().queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                // The icon comes from the first resolving activity, in the order the package
                // manager returns them.
                ResolveInfo info = list.get(0);
                drawable = info.loadIcon(this.activity.getPackageManager());
            }
        }
        return drawable;
    }

    /**
    * Generate and start an intent to share the result as an Email.
    * @param subject
    * The subject of the Email.
    * @param body
    * The body of the Email as a String.
    * @param publicId
    * used to generate the Facebook Like url
    */
    public void shareAsEmail(String subject, String body, String publicId) {
        // The TrackID web URL is appended only when mergeMessageAndTrackIdWebUrl allows it.
        body = mergeMessageAndTrackIdWebUrl(body, publicId);

        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        sendEmailIntent.setType("text/plain");
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // NEW_TASK lets the mail client run in its own task, apart from this activity.
        sendEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is started if the activity is gone or finishing, and no error is reported to the
        // caller.
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(sendEmailIntent);
        }
    }

    /**
    * Generate and start an intent to share the result as an SMS.
    * @param body
    * message body
    * @param publicId
    * used to generate the Facebook Like url
    */
    public void shareAsSMS(String body, String publicId) {
        body = mergeMessageAndTrackIdWebUrl(body, publicId);

        Intent sendSMSIntent = new Intent(Intent.ACTION_VIEW);
        sendSMSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra key is read from config, so the SMS body key can vary by configuration.
        sendSMSIntent.putExtra(aManager.getConfigProperty(SMS_BODY), body);
        sendSMSIntent.setType(aManager.getConfigProperty(SMS_MIME_TYPE));

        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(sendSMSIntent);
        }
    }

    /**
    * Start Spotify and play a specific track
    * @param spotifyTrackID
    * The song id
    */
    public void playWithSpotify(String spotifyTrackID) {
        String base = "spotify:track:";
        // The track id is appended unencoded: "abc" gives "spotify:track:abc".
        Intent spotifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + spotifyTrackID));
        spotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.startActivity(spotifyIntent);
            }
        }
        catch (ActivityNotFoundException e) {
            log("Spotify activity not found");
        }
    }

    /**
    * Start TRE and play a specific track
    * @param isrc
    * The same as "trackexternalid"
    * @param song
    * The song
    * @param artist
    * The artist
    * @param album
    * The album
    */
    public void playIn3Music(String isrc, String song, String artist,
            String album) {
        log("playIn3Music");
        // Nothing is started in airplane mode. Otherwise a missing TRE handler throws
        // ActivityNotFoundException to the caller, and the activity's finishing state is not
        // checked.
        if (LocalizationUtil.isInAirplaneMode(activity.getBaseContext())) {
            log("No way in airplane mode.. ");
        } else {
            String intentAction = "se.plusfoursix.%cc%.tremusik"
                    .replace("%cc%", LocalizationUtil.getSimCcIso(activity))
                    + "."
                    + INTENT_TYPE_OPEN;
            Intent intent = new Intent(intentAction);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putString("source_name", SOURCE_NAME);
            bundle.putString("track_name", song);
            bundle.putString("artist_name", artist);
            bundle.putString("album_name", album);
            bundle.putString("track_isrc", isrc);
            // The track metadata is sent as the extras source_name, track_name, artist_name,
            // album_name and track_isrc.
            intent.putExtras(bundle);
            log("Starting activity with intent: " + intent.toString());
            activity.startActivity(intent);
        }
    }

    /**
     * Generate and start an intent to share the result as a Tweet.
     * @param packageContext
     * the package context
     * @param className
     * the class name
     * @param tweetBody
     * the tweet body.
     */
    public void shareAsTweet(String packageContext, String className,
            String tweetBody) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, tweetBody);
        // The caller-supplied component makes this an explicit launch, so no chooser is shown.
        intent.setClassName(packageContext, className);
        intent.setType(aManager.getConfigProperty("mimetypeTwitter"));

        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }

    /**
    * @param query
    * The query
    */
    public void searchYouTube(String query) {
        Intent youtubeIntent =  new Intent(Intent.ACTION_SEARCH);
        youtubeIntent.putExtra(SearchManager.QUERY, query);
        youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setPackage limits resolution to the configured YouTube package, so other search handlers
        // are not offered.
        youtubeIntent.setPackage(aManager.getConfigProperty(YOUTUBE_PACKAGE_NAME));
        this.activity.startActivity(youtubeIntent);
    }

    /**
    * @param keyword
    * The keyword
    * @param title
    * The title
    */
    public void searchYouku(String keyword, String title) {
        Intent youkuIntent = new Intent();
        // This is an explicit component launch. The bundle keys and the type value 12 are passed
        // through unchanged.
        youkuIntent.setComponent(new ComponentName(aManager.getConfigProperty(YOUKU_PACKAGE_NAME),
                aManager.getConfigProperty(YOUKU_CLASS_NAME)));

        youkuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("title", title);
        bundle.putInt("type", 12);
        bundle.putBoolean("external", true);
        youkuIntent.putExtras(bundle);
        this.activity.startActivity(youkuIntent);
    }

    /**
    * @param artist
    * The artist
    * @param song
    *  The song
    */
    public void searchAmazonMp3(String artist, String song) {
        // Java string concatenation: artist "A" and song "B" give "A B", and a null artist gives
        // "null B".
        String query = artist + " " + song;
        Intent amazonIntent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        amazonIntent.setClassName(aManager.getConfigProperty(AMAZON_MP3_PACKAGE_NAME),
                aManager.getConfigProperty(AMAZON_MP3_CLASS_NAME));
        amazonIntent.putExtra(SearchManager.QUERY, query);

        // Add the artist and audio focus to the intent.
        amazonIntent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, artist);
        amazonIntent.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/*");
        log("Amazon MP3 intent: " + amazonIntent.toString());
        // getExtras() is non-null here because extras were put above.
        log("with extras: " + amazonIntent.getExtras().toString());

        this.activity.startActivity(amazonIntent);
    }

    /**
    * Start an activity.
    * @param store
    * The store building up the intent.
    */
    public void executeStoreIntent(AndroidStoreItem store) {
        // Intent(String) sets the store URI string as the intent action, not as its data.
        Intent intent = new Intent(store.getUri());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClassName(store.getPackageName(), store.getClassName());
        // Every key in the store's extras is copied onto the intent unchanged.
        Set<String> set = store.getIntentExtras().keySet();
        Iterator<String> itr = set.iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            intent.putExtra(key, store.getIntentExtras().get(key));
        }

        activity.startActivity(intent);
    }

    /**
    * Start an activity for display in a browser.
    * @param uri
    * The uri for the page that needs to be loaded.
    */
    public void startBrowser(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
    * Logging method.
    *
    * @param msg
    * -the text message to be logged
    */
    public void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

    private ResolveInfo checkIfPackageNameIsMatched(String packageNameFilter) {

        // Only apps with a launcher entry are found, and the first match is returned.
        Intent mainApps = new Intent(Intent.ACTION_MAIN);
        mainApps.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(mainApps, 0);
        for (ResolveInfo info : activities) {
            String pack = info.activityInfo.packageName;
            // This is a substring match, so a filter such as "fm.last.android" also matches longer
            // package names containing it.
            if (pack != null && pack.contains(packageNameFilter)) {
                return info;
            }
        }
        return null;
    }
    
    /**
     * Checks whether LastFM is installed and is understanding the correct intents.
     * @return True if LastFm is installed and understanding correct intents, false if not.
     */
    public boolean checkIfLastFmVisible() {
        boolean visible = false;
        // Look for last FM packages
        if (checkIfPackageNameIsMatched(LastFmHelper.LAST_FM_PACKAGE_NAME) != null) {
            visible = true;
            // Check for scrobbling intent
            Intent scrobbleIntent = new Intent(LastFmHelper.LAST_FM_INTENT_SCROBBLE);
            // Restricting the query to the Last FM package ignores receivers of the same action in
            // other apps.
            scrobbleIntent.setPackage(LastFmHelper.LAST_FM_PACKAGE_NAME);
            List<ResolveInfo> receivers =
                activity.getPackageManager().queryBroadcastReceivers(scrobbleIntent, 0);
            if (receivers.size() < 1) {
                visible = false;
                log("Intent " + LastFmHelper.LAST_FM_INTENT_SCROBBLE + " was not supported");
            }
            // Check for love intent
            Intent loveIntent = new Intent(LastFmHelper.LAST_FM_INTENT_LOVE);
            loveIntent.setPackage(LastFmHelper.LAST_FM_PACKAGE_NAME);
            receivers = activity.getPackageManager().queryBroadcastReceivers(loveIntent, 0);
            if (receivers.size() < 1) {
                visible = false;
                log("Intent " + LastFmHelper.LAST_FM_INTENT_LOVE + " was not supported");
            }
            // Check for playbackcompleted intent
            Intent playbackIntent = new Intent(LastFmHelper.LAST_FM_INTENT_PLAYBACK_END);
            playbackIntent.setPackage(LastFmHelper.LAST_FM_PACKAGE_NAME);
            receivers = activity.getPackageManager().queryBroadcastReceivers(playbackIntent, 0);
            if (receivers.size() < 1) {
                visible = false;
                log("Intent " + LastFmHelper.LAST_FM_INTENT_PLAYBACK_END + " was not supported");
            }
        } else {
            log("Package " + LastFmHelper.LAST_FM_PACKAGE_NAME + " was not installed");
        }
        return visible;
    }

    /**
     * Checks that there are Last FM users and that the Last FM player activity is in its default enabled state.
     * @param context The application context.
     * @return True if it can be shown, false if not.
     */
    public boolean checkIfLastFmRadioIsEnabledInMyCountry(Context context) {
        boolean enabled = false;
        if (!LastFmHelper.areThereLastFmUsers(context)) {
            log("There are no Last FM users, thus radio is disabled");
        } else {
            int enabledValue = context.getPackageManager().getComponentEnabledSetting(
                    new ComponentName(LastFmHelper.LAST_FM_PACKAGE_NAME, LastFmHelper.LAST_FM_PLAYER_ACTIVITY));
            // Only COMPONENT_ENABLED_STATE_DEFAULT counts as enabled. Any explicit state,
            // including ENABLED, yields false.
            if (enabledValue == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                log("Last FM Radio is enabled");
                enabled = true;
            } else {
                log("Last FM Radio is disabled");
            }
        }
        return enabled;
    }

    /**
     * Generate the text that will be used for sharing.
     * @param text , main text that will be used on like feature, the TrackID webPage will be appended to this text
     * @param publicId , used to generate the TrackId WebPage
     * @return , message merge with TrackId web page url
     */
    public static String mergeMessageAndTrackIdWebUrl(String text, String publicId) {
        // A null text throws NullPointerException here.
        StringBuilder bd = new StringBuilder(text);
        String url = AndroidSdkFacebookManager.getFacebookLikeUrl(publicId);
        // The URL follows a blank line: "Hi" becomes "Hi\n\n" + url. Nothing is appended when the
        // URL is blank or sharing is off.
        if (StringUtils.isNotBlank(url) && isShareLinkAllowed()) {
            bd.append("\n\n");
            bd.append(url);
        }
        return bd.toString();
    }

    /**
     *
     * @return Return true if the policy to add a url to shared message get fulfilled
     */
    private static boolean isShareLinkAllowed() {
        // The comparison is exact and case-sensitive, so "TRUE" disables the link, and a missing
        // property throws NullPointerException.
        return ApplicationManager.getInstance().getConfigProperty("ShareLinkEnabled").equals("true");
    }
}
