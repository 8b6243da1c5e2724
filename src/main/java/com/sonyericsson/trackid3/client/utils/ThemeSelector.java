package com.sonyericsson.trackid3.client.utils;

import android.content.Context;

/**
 * This Class is used by activities to check and set the theme and style.
 */
public class ThemeSelector {

    /**
     * Looks up the SEMCTheme style in the known packages and sets the first one found
     * on the given context.
     * @param context
     *          context that needs to set the theme and style
     **/
    public static void setTheme(final Context context) {
        int theme;
        // getIdentifier returns 0 when the style is not found; packages are tried in order and the
        // first match wins.
        theme = context.getResources().getIdentifier("SEMCTheme", "style", "com.sonyericsson.uxpres");
        if (theme > 0) {
            /* found a theme */
            context.setTheme(theme);
        } else {
            theme = context.getResources().getIdentifier("SEMCTheme", "style", "com.sonyericsson.uxp");
            if (theme > 0) {
                /* found a theme */
                context.setTheme(theme);
            } else {
                // The app's own style is the last fallback and is applied without the found check.
                theme = context.getResources().getIdentifier("SEMCTheme", "style", "com.sonyericsson.trackid3.client");
                context.setTheme(theme);
            }
        }
    }
}
