package com.sonyericsson.trackid3.client.utils;

import android.app.AlertDialog;

/**
 * A container class holding constants and interfaces to be used in dialogs within
 * Track ID implementation .
 */
public final class DialogContainer {

    /**
     * Dialog identifiers; the values are not in declaration order and each must stay distinct from
     * the others.
     */
    public static final int CHART_LOAD = 5;

    public static final int REGION_LOAD = 6;

    public static final int REGION_LOADED = 7;

    public static final int DELETE_DIALOG = 8;

    public static final int RECORDING_DIALOG = 3;

    public static final int IDENTIFYING_DIALOG = 4;

    public static final int ABOUT_DIALOG = 2;

    public static final int FACEBOOK_WARNING = 9;

    /**
     * Out of sequence with the other identifiers; keep it distinct when adding new ones.
     */
    public static final int LOAD = 16;

    /**
     * Never instantiated; the class only holds constants and the DialogParams interface.
     */
    private DialogContainer() {
    }

    /**
     * Parameter holder and formatter
     */
    public static interface DialogParams {

        /**
         * Return the title Id that it will be used for dialogs
         * You can use the result from getDialogTitleText() to add more information
         *
         * @return int, The StringId to be used in the alert dialog title.
         */
        public int getDialogTitle();

        /**
         * Return the title string, this text CAN be null.
         *
         * @return String, A additional information to show in the dialog.
         */
        public String getDialogTitleText();

        /**
         * Used to set the onClick Neutral button action.
         *
         * @param builder AlertDialog.Builder - from within the manager requesting the dialog.
         * @param whichButton int - the button clicked.
         * @return AlertDialog.Builder or <code>null</code>.
         */
        public AlertDialog.Builder setOnClickNeutralButton(final AlertDialog.Builder builder,
                final int whichButton);

        /**
         * Used to set the onClick Negative button action.
         *
         * @param builder AlertDialog.Builder - from within the manager requesting the dialog.
         * @param whichButton int - the button clicked.
         * @return AlertDialog.Builder or <code>null</code>.
         */
        public AlertDialog.Builder setOnClickNegativeButton(final AlertDialog.Builder builder,
                final int whichButton);

        /**
         * Used to set the onClick Positive button action.
         *
         * @param builder AlertDialog.Builder - from within the manager requesting the dialog.
         * @param whichButton int - the button clicked.
         * @return AlertDialog.Builder or <code>null</code>.
         */
        public AlertDialog.Builder setOnClickPositiveButton(final AlertDialog.Builder builder,
                final int whichButton);

    }
}
