package com.sonyericsson.trackid3.client.model.android.manager.image;

/**
 * The <code>ImagePriority</code> enumeration contains definitions of imaging
 * priorities.
 */
public enum ImagePriority {
    /**
     * Queued requests are served HIGH first, then MEDIUM, then LOW.
     */
    LOW, MEDIUM, HIGH
}
