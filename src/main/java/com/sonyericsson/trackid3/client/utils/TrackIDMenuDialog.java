package com.sonyericsson.trackid3.client.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that listents to cancelation events, and only cancels when it should.
 */
public class TrackIDMenuDialog extends ActionDialog {

    /**
     * @param context The context for this dialog.
     * @param theme The styletheme to use.
     */
    public TrackIDMenuDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * @param context The context for this dialog.
     */
    public TrackIDMenuDialog(Context context) {
        super(context);
        init();
    }

    /**
     * One listener handles both cancel and key events, so both share the same pressed flag.
     */
    private void init() {
        ActionDialogListener listener = new ActionDialogListener();
        super.setOnCancelListener(listener);
        super.setOnKeyListener(listener);
    }
    public static class ActionDialogListener
    implements DialogInterface.OnCancelListener,
    DialogInterface.OnKeyListener {
        private boolean mPressed = false;

        @Override
        public void onCancel(DialogInterface dialog) {
            mPressed = false;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The first Back or Menu event after creation or a cancel only sets the flag. A later
            // one dismisses, and the flag is cleared on key up.
            if (mPressed && (keyCode == KeyEvent.KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_BACK)) {
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    mPressed = false;
                }
                dialog.dismiss();
            } else {
                mPressed = true;
            }
            // The event is never consumed, so ActionDialog.onKeyDown still receives it.
            return false;
        }
    }
}
