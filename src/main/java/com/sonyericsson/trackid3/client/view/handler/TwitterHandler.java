/*
 * Shares a track as a tweet. showTwitterApp fills a localized template with the track title and
 * artist through MessageFormat. It then launches the single installed Twitter app directly, offers
 * a chooser dialog when several are installed, or opens the web tweet page when none are found.
 * isShowing follows the chooser dialog, and killTwitterDialog dismisses it.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.ResolveInfoAdapter;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.helper.IntentHelper;
import com.sonyericsson.trackid3.client.model.android.helper.TwitterHelper;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;

import java.text.MessageFormat;
import java.util.List;

/**
 * Shares tracks via Twitter.
 */
public class TwitterHandler {
    private static final boolean DOLOG = false;
    private Activity mActivity;
    /**
     * Chooser dialog built when several Twitter apps are installed; killTwitterDialog dismisses
     * it.
     */
    private AlertDialog mAlert;
    /**
     * True only while the chooser dialog is expected on screen; cleared by a selection, a dismiss,
     * or the browser fallback.
     */
    private boolean isShowing;

    public TwitterHandler(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Shares the track through an installed Twitter application, lets the user pick one
     * when several are installed, or falls back to the Twitter web page.
     *
     * @param track {@link TrackItem} the track to tweet about
     */
    public void showTwitterApp(final TrackItem track) {
        if (mActivity != null && track != null) {
            final TwitterHelper twitterHelper = new TwitterHelper(mActivity);
            final List<ResolveInfo> apps = twitterHelper.getTwitterResolveInfoList();

            // Retrieve the message from xml so we can localize correctly
            String message = mActivity.getString(R.string.ti_twitter_message_txt);

            // Replace the apostrophes, otherwise they will be lost (when using xml message).
            if (message.indexOf("'") != -1) {
                // MessageFormat treats a single quote as a quoting character, so each one is
                // doubled to stay literal: "It''s {0}" formats to "It's " followed by the title.
                message = message.replaceAll("'", "''");
            }

            // Piece the message together formatted with the title and artist
            final String substitutedMessage = MessageFormat.format(message, track.getTitle(),
                    track.getArtistItem().getTitle());
            // With exactly one app there is no dialog and isShowing is left unchanged.
            if (apps.size() == 1) {
                twitterHelper.launchTwitterApp(apps.get(0), substitutedMessage,
                        track.getPublicId());
            } else {
                // Raised before knowing whether a dialog or the browser follows; the browser
                // branch lowers it again.
                isShowing = true;

                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                if (apps.size() > 1) {
                    builder.setTitle(mActivity.getString(R.string.ti_list_twitter_txt));
                    final ResolveInfoAdapter adapter = new ResolveInfoAdapter(mActivity, apps);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int item) {
                            // Cleared before launching the chosen app; the dismiss listener clears
                            // it as well.
                            isShowing = false;
                            twitterHelper.launchTwitterApp((ResolveInfo) adapter.getItem(item),
                                    substitutedMessage,
                                    track.getPublicId());
                        }
                    });
                    mAlert = builder.create();
                    // In reverse-writing mode the standard title is replaced with the inflated
                    // ti_dialog_title layout.
                    if (MarketHelper.getInstance().isReverseWritting() && apps.size() > 1) {
                        final LayoutInflater inflater = (LayoutInflater) mActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View layout = inflater.inflate(R.layout.ti_dialog_title, null);
                        final TextView t = (TextView) layout.findViewById(R.id.title);
                        t.setText(R.string.ti_list_twitter_txt);
                        mAlert.setCustomTitle(layout);
                    }
                    // Catches every way the chooser closes, including the back key and a
                    // selection, so isShowing is reset each time.
                    mAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            isShowing = false;
                        }
                    });
                    mAlert.setCanceledOnTouchOutside(false);
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mAlert.show();
                    }
                } else {
                    // No app found: the message plus the track's web URL is opened as a tweet
                    // intent in a browser.
                    isShowing = false;
                    String tMessage = IntentHelper.mergeMessageAndTrackIdWebUrl(substitutedMessage,
                            track.getPublicId());
                    // An unencoded "&" would end the text query parameter, so it becomes %26:
                    // "Rock & Roll" becomes "Rock %26 Roll"; other characters are left as they
                    // are.
                    if (tMessage.contains("&")) {
                        tMessage = tMessage.replace("&", "%26");
                    }
                    String twitterURL = "http://twitter.com/intent/tweet?text=" + tMessage;
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURL));
                    // NEW_TASK starts the browser in its own task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(i);
                }
            }
        }

    }

    /**
     * Checks for twitter or twitter-like apps installed on the device.
     *
     * @return true if there are twitter or twitter-like apps installed, otherwise false.
     */
    public boolean isTwitterAvailable() {
        boolean returnVal = false;
        final TwitterHelper twitterHelper = new TwitterHelper(mActivity);
        final List<ResolveInfo> apps = twitterHelper.getTwitterResolveInfoList();
        // At least one matching app installed counts as available.
        if (apps.size() > 0) {
            returnVal = true;
        }
        return returnVal;
    }

    /**
     * kills the twitter dialog if exists and is visible.
     */
    public void killTwitterDialog() {
        log("killTwitterDialog");
        // isShowing is not touched here; dismissing fires the dialog's dismiss listener, which
        // clears it.
        if (mAlert != null && mAlert.isShowing()) {
            log("killTwitterDialog - dismiss");
            mAlert.dismiss();
        }
    }

    private void log(final String msg) {
    }

    public boolean isShowing() {
        return isShowing;
    }
}
