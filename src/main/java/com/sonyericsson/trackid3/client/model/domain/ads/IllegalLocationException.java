package com.sonyericsson.trackid3.client.model.domain.ads;

/**
 * Exception class for cases when an invalid AdLocation is used.
 */
public class IllegalLocationException extends Exception {

    /**
     * Default Constructor.
     *
     * @param message
     *            The detailed exception message
     */
    public IllegalLocationException(final String message) {
        // Checked exception, so callers must catch or declare it; the message becomes the detail
        // message.
        super(message);
    }
}
