package com.sonyericsson.trackid3.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the album and artist images.
 */
public class GraphicsUtil {

    /**
     * Corner radius as a part of the shorter side of the image.
     */
    private static final float CORNER_RATIO = 0.1f;

    /**
     * Returns a copy of the given bitmap with rounded corners; the corners are transparent.
     *
     * @param bitmap the original image
     * @return the rounded image, of the same size
     */
    public static Bitmap getRoundedCornerBitmap(final Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) * CORNER_RATIO;
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // Only the pixels inside the rounded shape keep the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
