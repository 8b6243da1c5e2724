package com.sonyericsson.trackid3.client.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.sonyericsson.trackid3.client.widget.TrackIdWidgetProvider;

/**
 * Class helper Widget utilities.
 *
 */
public class WidgetUtils {
    /**
     * Checks if the widget is enabled
     *
     * @param context, 'this' from Activity
     * @return boolean, true if is enabled
     */
    public static boolean isWidgetEnabled(Context context) {
        boolean enabled = false;

        // A null context gives false.
        if (context != null) {
            AppWidgetManager appWidgetMan;
            appWidgetMan = AppWidgetManager.getInstance(context);
            ComponentName componentName;
            componentName = new ComponentName(context, TrackIdWidgetProvider.class);
            int[] ids;
            // Enabled means at least one TrackIdWidgetProvider instance is placed; null or empty
            // ids give false.
            ids = appWidgetMan.getAppWidgetIds(componentName);
            if (ids != null && ids.length > 0) {
                enabled = true;
            }
        }
        return enabled;
    }
}
