package com.sonyericsson.trackid3.client.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.AppVersionActivity;

/**
 * Static helper only. The private constructor prevents instances.
 */
public final class NotificationView {

	/**
	 * This notification is used for self updates events.
	 */
	public static final int SELF_UPDATE_NOTIFICATION = 2576;

	/**
	 *  Method used when user presses on the notification. Indicating what kind of
	 *  callback that should be made when user return to TI.
	 */
    public static final int METHOD_DOWNLOAD_APP = 2832;
    /**
     * These METHOD_ values are what callers pass as backMethod, and they reach AppVersionActivity
     * in the intent extra.
     */
    public static final int METHOD_CLEAR_NOTIFICATION = 2833;
    
    /**
     * Extras sent on notification intent
     */
    public static final String EXTRA_VERSION_AVAILABLE = "version.available";

    private NotificationView() {
    }
    
	/**
	 *  Shows the self update notification, which opens AppVersionActivity when pressed.
	 * @param context  The context that is sending the notification. 
	 * @param smallIconId The status bar icon.
	 * @param largeIconId The icon shown in the notification layout.
	 * @param contentTitle The title shown in the notification layout.
	 * @param contentText The message the user will get. Typically used on the ticker.
	 * @param backMethod Method used when user presses on the notification. Indicating what kind of 
	 * callback that should be made when user return to TI.
	 */
	public static void notifyUser(final Context context, int smallIconId, int largeIconId, CharSequence contentTitle, CharSequence contentText, int backMethod) {   
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This uses the plain Notification fields plus a custom RemoteViews layout. The icon and
		// ticker are set directly.
		Notification notification = new Notification();
		notification.icon = smallIconId;
	    notification.tickerText = contentText;
	    
		final RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.status_bar_latest_event_content);
		view.setImageViewResource(R.id.icon, largeIconId);
		view.setTextViewText(R.id.title, contentTitle);
	    view.setTextViewText(R.id.text, contentText);
	    notification.contentView = view;
	    
		Intent notificationIntent = new Intent(context, AppVersionActivity.class);
		// The extra named EXTRA_VERSION_AVAILABLE carries backMethod, one of the METHOD_
		// constants.
		notificationIntent.putExtra(EXTRA_VERSION_AVAILABLE, backMethod);
		// The request code and flags are fixed, so every call targets AppVersionActivity the same
		// way.
		notification.contentIntent = PendingIntent.getActivity(context, 34, notificationIntent, 276824064);

        // The id is always SELF_UPDATE_NOTIFICATION, so each call replaces the previous
        // self-update notification instead of adding a new one.
        mNM.notify(SELF_UPDATE_NOTIFICATION, notification);
    }
	
}
