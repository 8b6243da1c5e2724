/*
 * Activity opened from the self-update notification. The intent's version extra selects the
 * action: show the non-critical update dialog, or cancel the notification and close. Any other
 * value just closes the activity.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sonyericsson.trackid3.client.view.NotificationView;
import com.sonyericsson.trackid3.client.view.SelfUpdateDialog;

/**
 * The self update dialogs activity in trackid3.
 */
public class AppVersionActivity extends Activity {

    public static final int UPDATE_DIALOG = 3;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent i = getIntent();
        // A missing extra reads as 0.
        int method = i.getIntExtra(NotificationView.EXTRA_VERSION_AVAILABLE, 0);
        switch (method) {
            case NotificationView.METHOD_DOWNLOAD_APP:
                showDialog(UPDATE_DIALOG);
                break;
            case NotificationView.METHOD_CLEAR_NOTIFICATION:
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(NotificationView.SELF_UPDATE_NOTIFICATION);
                // This path shows no UI: the activity closes right after the notification is
                // removed.
                finish();
                break;
            default:
                finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id builds the same non-critical update dialog. Cancelling it finishes the
        // activity, so no empty activity stays behind.
        return new SelfUpdateDialog(this, SelfUpdateDialog.NON_CRITICAL_UPDATE_DIALOG_TYPE, true, new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }
}
