package com.sonyericsson.trackid3.client.model.android.manager.image;

import android.graphics.Bitmap;

/**
 * The <code>ImageReadyUI</code> is an interface that will be called from the
 * image fetch process to related to the progress of an image fetch request.
 */
public interface ImageReadyUI {

    /**
     * Called on a fetch worker thread, so any UI update must be posted to the main thread.
     */
    void notifyImageReady(Bitmap image);

    void notifyImageFailed();

}
