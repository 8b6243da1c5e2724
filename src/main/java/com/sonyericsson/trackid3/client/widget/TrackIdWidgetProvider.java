/*
 * Drives a home screen widget that shows one recognised track, or a logo layout when there is
 * none, and wires its taps to WidgetHandlerActivity. Every redraw passes through a WIDGET_UPDATE
 * broadcast: onUpdate and the WidgetService updater send it, and onReceive hands it to a
 * background thread. That thread stores the carried WidgetDataModel in the static mData, picks a
 * layout from it and pushes the result to every widget of this provider. The service is started
 * from onEnabled and onUpdate while WidgetUtils reports the widget enabled, and stopped from
 * onDeleted once it no longer does.
 */
package com.sonyericsson.trackid3.client.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.WidgetHandlerActivity;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageReadyUI;
import com.sonyericsson.trackid3.client.utils.AlbumArtDirections;
import com.sonyericsson.trackid3.client.utils.WidgetUtils;

/**
 * This class provides TrackId Widget layout.
 * It extends {@link AppWidgetProvider} and handles the 
 * main entry points of the Widget being created or updated.
 * 
 * @see AppWidgetProvider 
 */
public class TrackIdWidgetProvider extends AppWidgetProvider {
    	
	// Variables and const
	private static final boolean DOLOG = false;
	private static final String TAG = "TrackIdWidgetProvider";
    /**
     * Static because a separate provider instance can handle each broadcast; it keeps the last
     * shown item so onUpdate can send it again. Writes go through setmData.
     */
    private static WidgetDataModel mData;

	/**
	 * DOLOG is false, so every call to this method is a no-op.
	 */
	private void log(String msg) {
		if (DOLOG) {
            Log.d(TAG, msg);
        }
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        log("onDeleted");
        // Stop the service when the widget is no longer enabled
        if (!WidgetUtils.isWidgetEnabled(context)) {
            // The service is only stopped after the base handling, and only when WidgetUtils no
            // longer reports the widget enabled.
            log("Killing service");
            WidgetService.stop(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        log("onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        log("onEnabled");
        if (WidgetUtils.isWidgetEnabled(context)) {
            WidgetService.start(context);
        }
        // Prepare the logo layout for an empty history
        RemoteViews remoteViews = new RemoteViews("com.sonyericsson.trackid3.client", R.layout.trackid_widget_layout);
        // Sets the click targets of the logo layout on a freshly built RemoteViews.
        setEmptyHistoryWidgetLayout(remoteViews, context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Each broadcast gets its own thread; the base class call above has already dispatched the
        // standard widget actions to onUpdate, onEnabled and the other callbacks.
        ThreadOnReceive threadOnReceive = new ThreadOnReceive(context, intent);
        threadOnReceive.start();
    }

    class ThreadOnReceive extends Thread {
    	private Context mContext;
        private Intent mIntent;

    	public ThreadOnReceive(Context context, Intent intent) {
    		this.mContext = context;
    		this.mIntent = intent;
			log("ThreadOnReceive()");
		}

		/**
		 * Only the WIDGET_UPDATE action leads to a redraw; any other action only gets the base
		 * class handling.
		 */
		public void run() {
    		log("onReceive");            
            
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            
            ComponentName cn = new ComponentName(mContext, TrackIdWidgetProvider.class);

            if (mIntent.getAction().equals("com.sonyericsson.trackid3.client.WIDGET_UPDATE")) {
                log("onReceive WIDGET UP");
                // Locks the class object, the same monitor used by the static synchronized
                // setmData. Storing mData and reading it back for the layout therefore cannot be
                // split by a concurrent update.
                synchronized (TrackIdWidgetProvider.class) {
                Bundle extras = mIntent.getExtras();
                // An extra of "empty" set to true, or a missing or wrong-typed "data" extra,
                // clears mData, so the logo layout is drawn.
                if (extras != null && extras.getBoolean("empty")) {
                    log("onReceive WIDGET_UPDATE_EMPTY");
                    setmData(null);
                } else if (extras != null && extras.getSerializable("data") instanceof WidgetDataModel) {
                    setmData((WidgetDataModel) extras.getSerializable("data"));
                } else {
                    setmData(null);
                }
                RemoteViews remoteViews;
                if(mData == null) {
                    remoteViews = new RemoteViews(
                            "com.sonyericsson.trackid3.client",
                            R.layout.trackid_widget_layout);
                    setEmptyHistoryWidgetLayout(remoteViews, mContext);
                } else {
                    remoteViews = new RemoteViews(
                            "com.sonyericsson.trackid3.client",
                            R.layout.widget_item_layout);
                    setHistoryItemWidgetLayout(remoteViews, mData, mContext);
                }
                // One RemoteViews is applied to all widget ids of this provider, so every placed
                // copy shows the same item.
                appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(cn), remoteViews);
                }
            }
    	}
    }

    /**
     * Static and synchronized, so it locks the same class monitor as the block in
     * ThreadOnReceive.run.
     */
    public static synchronized void setmData(WidgetDataModel data) {
        mData = data;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        log("onUpdate");
        if (WidgetUtils.isWidgetEnabled(context)) {
            WidgetService.start(context);
        }
        // The broadcast is not applied here; it comes back through onReceive, and its thread
        // redraws the widget.
        Intent intent = new Intent("com.sonyericsson.trackid3.client.WIDGET_UPDATE");
        // Copies mData into a local so the null check and the extra use the same value even if
        // another thread replaces it.
        WidgetDataModel data = mData;
        if (data == null) {
            intent.putExtra("empty", true);
        } else {
            intent.putExtra("empty", false);
            intent.putExtra("data", data);
        }
        context.sendBroadcast(intent);

    }

    /**
     * Defines the Recent History Track Id logo layout of the Widget
     * 
     * @param view The Remote view
     * @param context The application context
     */
    private void setEmptyHistoryWidgetLayout(RemoteViews view, Context context) {
        // The title and slogan both open the main screen, while the record button carries the
        // auto-start flag.
        view.setOnClickPendingIntent(R.id.widget_title, getMainActivityIntent(context));
        view.setOnClickPendingIntent(R.id.widget_trackid_slogan,
                getMainActivityIntent(context));
        view.setOnClickPendingIntent(R.id.widget_record_button, getAutoStartRecordingIntent(context));
    }

    /**
     * Defines the Recent History Track Id item layout of the Widget
     * 
     * @param view The Remote view
     * @param data The item to display
     * @param context The application context
     */
    private void setHistoryItemWidgetLayout(RemoteViews view, WidgetDataModel data,
            Context context) {
        // With null data nothing is set, so the item layout keeps the text, image and clicks it
        // was inflated with.
        if (data != null) {
            
            view.setCharSequence(R.id.widget_artist_title, "setText", data.getArtistTitle());
            view.setCharSequence(R.id.widget_track_title, "setText", data.getTrackTitle());

            // Handle Album art
            String artworkUrl = data.getArtworkUrl();

            // A null or empty URL goes straight to the default album art.
            if (artworkUrl != null && !artworkUrl.equals("")) {
                // Use the cached image if present, otherwise
                // schedule it to download and set the default image for now
                Bitmap artworkImage = ImageManager.getInstance()
                        .getImageFromInMemoryCache(artworkUrl);

                if (artworkImage != null) {
                    view.setImageViewBitmap(R.id.widget_album_art_icon, artworkImage);
                } else {
                    // On a cache miss the default image is shown now. The download callback below
                    // only logs, so this RemoteViews is never changed; a later update shows the
                    // artwork only if it is then found in the in-memory cache.
                    view.setImageViewResource(R.id.widget_album_art_icon, R.drawable.fbi_album_art);

                    ImageReadyUI imageReadyUI = new ImageReadyUI() {

                        @Override
                        public void notifyImageReady(Bitmap imageReady) {
                            Log.d(TAG, "Image ready: " + imageReady);
                        }

                        @Override
                        public void notifyImageFailed() {
                        }

                    };
                    // Task for downloading the url
                    ImageManager.getInstance().getImageAsync(
                            context,
                            artworkUrl,
                            imageReadyUI,
                            AlbumArtDirections.getForPriority(ImagePriority.MEDIUM));
                }
            } else {
                view.setImageViewResource(R.id.widget_album_art_icon, R.drawable.fbi_album_art);
            }
            
            // Define activities
            view.setOnClickPendingIntent(R.id.widget_artist_title, getTrackDetailsIntent(context));
            view.setOnClickPendingIntent(R.id.widget_track_title, getTrackDetailsIntent(context));
            view.setOnClickPendingIntent(R.id.widget_album_art_icon, getTrackDetailsIntent(context));
            // The artist title, track title and artwork all use request code 2, while the record
            // button uses code 1.
            view.setOnClickPendingIntent(R.id.widget_record_button, getAutoStartRecordingIntent(context));
        }
    }

    /**
     * Prepares an intent for starting the main activity of the application 
     * @param context The application context
     * @return PendingIntent for future call 
     */
    private PendingIntent getMainActivityIntent(Context context) {
        // Gives AUTO_START false with request code 0, so tapping the title or slogan opens the
        // activity without starting a recording.
        Intent intent = new Intent(context, WidgetHandlerActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("AUTO_START", false);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Intents that differ only in their extras count as the same PendingIntent. The request
        // code keeps each of the three apart, so FLAG_UPDATE_CURRENT cannot overwrite the
        // AUTO_START extra of another one.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Prepares an intent for for starting a new recording  
     * @param context The application context
     * @return PendingIntent for future call
     */
    private PendingIntent getAutoStartRecordingIntent(Context context) {
        Intent intent = new Intent(context, WidgetHandlerActivity.class);
        intent.putExtra("AUTO_START", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 1 keeps this PendingIntent with AUTO_START true apart from the other two,
        // which carry false.
        return PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Prepares an intent for starting the track details relative activity   
     * @param context The application context
     * @return PendingIntent for future call
     */
    private PendingIntent getTrackDetailsIntent(Context context) {
        Intent intent = new Intent(context, WidgetHandlerActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("AUTO_START", false);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Built the same way as getMainActivityIntent but kept separate by request code 2, so it
        // can change without affecting the title and slogan taps.
        return PendingIntent.getActivity(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
