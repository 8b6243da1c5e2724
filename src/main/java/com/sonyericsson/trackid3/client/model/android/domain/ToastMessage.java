package com.sonyericsson.trackid3.client.model.android.domain;

/**
 * A hint shown as a toast, and whether it has been shown.
 */
public class ToastMessage {

    private String message;

    private boolean shown;

    /**
     * @param message the text to show
     * @param type the key the toast is stored under (its shown state is stored under it too)
     * @param shown whether the toast has been shown
     */
    public ToastMessage(final String message, final String type, final boolean shown) {
        this.message = message;
        this.shown = shown;
    }

    public final String getMessage() {
        return message;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void setShown(final boolean shown) {
        this.shown = shown;
    }
}
