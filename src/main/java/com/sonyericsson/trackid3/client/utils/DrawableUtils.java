package com.sonyericsson.trackid3.client.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Helps activities release the drawables of their views when they are destroyed.
 */
public class DrawableUtils {

    /**
     * Clears the callback of the background of the given view and of all views below it, so the
     * drawables no longer refer to the views. A null view is ignored.
     *
     * @param view the root of the views to release
     */
    public static void unbindDrawables(final View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    unbindDrawables(group.getChildAt(i));
                }
            }
        }
    }
}
