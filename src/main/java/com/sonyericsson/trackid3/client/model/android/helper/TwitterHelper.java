package com.sonyericsson.trackid3.client.model.android.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for interacting with Twitter.
 */
public class TwitterHelper {
    /**
     * Config property key listing the labels of supported Twitter apps.
     */
    private static final String TWITTER_APPS = "twitterApps";

    /**
     * Splitter used to split the twitter apps property.
     */
    private static final String TWITTER_APPS_SPLITTER = "|,|";

    /**
     * Config property key of the mime type used for sharing stuff on twitter
     */
    public static final String TWITTER_MIME_TYPE = "mimetypeTwitter";

    private ApplicationManager aManager = null;

    private Activity activity;

    /**
     * Constructor for this Twitter helper class.
     *
     * @param activity the activity to be associated with this helper.
     */
    public TwitterHelper(Activity activity) {
        this.activity = activity;
        aManager = ApplicationManager.getInstance();
    }

    /**
     * Checks if there are any twitter applications
     *
     * @return true if there is one or more Tweet apps
     */
    public boolean isTwitterSupported() {
        // Queries the package manager on every call.
        return getTwitterResolveInfoList().size() > 0;
    }

    /**
     * Open the specified Twitter application with the provided message.
     *
     * @param resolveInfo the Tweet app resolveInfo to launch
     * @param message the message to tweet
     * @param trackId the id of the track to tweet
     */
    public void launchTwitterApp(final ResolveInfo resolveInfo, final String message,
            final String trackId) {
        String finalMessage = IntentHelper.mergeMessageAndTrackIdWebUrl(message, trackId);

        // The chosen activity is targeted explicitly by its package and class.
        final IntentHelper intentHelper = new IntentHelper(activity);
        String packageName = resolveInfo.activityInfo.packageName;
        String className = resolveInfo.activityInfo.name;
        intentHelper.shareAsTweet(packageName, className, finalMessage);
    }

    /**
     * Open the specified Twitter application with the provided message.
     *
     * @param resolveInfo the Tweet app resolveInfo to launch
     * @param message the message to tweet
     */
    public void launchTwitterApp(final ResolveInfo resolveInfo, final String message) {
        // Passes a null track ID to the three-argument form.
        launchTwitterApp(resolveInfo, message, null);
    }

    /**
     * Creates and returns a list of resolveInfo for all supported Twitter apps.
     *
     * @return List of ResolveInfo objects
     */
    public List<ResolveInfo> getTwitterResolveInfoList() {
        List<ResolveInfo> twitterAppList = new ArrayList<ResolveInfo>();

        final Intent intent = new Intent(Intent.ACTION_SEND);
        final String twitterMimeType = aManager.getConfigProperty(TWITTER_MIME_TYPE);

        // The configured label list is split on the multi-character separator "|,|", not on single
        // commas.
        final String[] validAppLabels = StringUtils.split(
                aManager.getConfigProperty(TWITTER_APPS), TWITTER_APPS_SPLITTER);

        // Without a configured mime type no query is made, so the list is empty and
        // isTwitterSupported returns false.
        if (twitterMimeType != null) {
            intent.setType(twitterMimeType);
            List<ResolveInfo> tmpInfoList = activity.getPackageManager().queryIntentActivities(
                    intent, PackageManager.GET_RESOLVED_FILTER);
            for (int i = 0; i < tmpInfoList.size(); i++) {
                ResolveInfo tmpResolveInfo = tmpInfoList.get(i);
                String appLabel = ApplicationManager.getInstance().getApplicationLabel(
                        tmpResolveInfo);

                // Each installed app is kept only if its label matches one of the configured
                // labels.
                if (isLabelValidTwitterApp(appLabel, validAppLabels)) {
                    twitterAppList.add(tmpResolveInfo);
                }
            }
        }
        return twitterAppList;
    }

    /**
     * Checks if the provided label contains one of the labels in the provided validAppLabels
     * array, in a case-invariant form.
     * 
     * @param musicAppLabel the label to compare
     * @param validAppLabels list to compare provided app label against
     * @return true if the app label contains one of the provided validAppLabels
     */
    private boolean isLabelValidTwitterApp(final String musicAppLabel,
            final String[] validAppLabels) {

        if ((musicAppLabel != null) && !musicAppLabel.trim().equals("")) {

            for (String validAppLable : validAppLabels) {
                // Blank entries must be skipped. Any string contains "", so a blank entry would
                // accept every app.
                if ((validAppLable != null) && !validAppLable.trim().equals("")) {
                    /* 
                     * Check if the provided musicAppLabel contains (a sub string of)
                     * one of the labels in the validAppLabels list.
                     */
                    if (musicAppLabel.toLowerCase().contains(validAppLable.toLowerCase())) {
                        return true;
                    }
                }
            }

        }

        return false;
    }

}
