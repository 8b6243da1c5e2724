/*
 * Shows album art for one url in one ImageView. A blank url gets the default drawable, and a url
 * found in ImageManager's in-memory cache is shown at once. Otherwise the default drawable is
 * shown while ImageManager fetches the image asynchronously, with the fetch directions chosen from
 * the priority. The constructor only stores its arguments, and display() does all the work.
 */
package com.sonyericsson.trackid3.client.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.AlbumArtDisplayer;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageReadyUI;
import com.sonyericsson.trackid3.client.utils.AlbumArtDirections;

public class AlbumArtHelper {
    
    private static final String LOG_TAG = "IMAGE_MANAGER.AlbumArtHelper";
    
    private String url;
    private ImagePriority priority;
    private Context context;
    private ImageView imageView;

    /*
     * Constructor of the Helper.
     * 
     * @param context - the activity context
     * @param url - the album art url
     * @param priority - the priority of this download
     * @param imageView - the imageView to update
     */
    public AlbumArtHelper(Context context, String url, ImagePriority priority, ImageView imageView) {
        this.context = context;
        this.url = url;
        this.priority = priority;
        this.imageView = imageView;
    }
    
    /*
     * Display the image that we have.
     */
    public void display() {
        if (StringUtils.isBlank(url)) {
            imageView.setImageResource(R.drawable.fbi_album_art);
        } else {
            Bitmap bitmapFromCache = ImageManager.getInstance().getImageFromInMemoryCache(url);

            if (bitmapFromCache != null) {
                imageView.setImageBitmap(bitmapFromCache);
            } else {
                // Showing the default art first means the view drops whatever it held before; if
                // the download fails, this drawable simply stays.
                imageView.setImageResource(R.drawable.fbi_album_art);
                
                ImageManager.getInstance().getImageAsync(context, url, new ImageReadyUI() {

                    @Override
                    public void notifyImageReady(Bitmap bitmap) {
                        AlbumArtDisplayer albumArtDisplayer = new AlbumArtDisplayer(imageView,
                                bitmap);

                        // The callback does not set the bitmap directly: it wraps it in an
                        // AlbumArtDisplayer and posts that to the view, so the update runs from
                        // the view's message queue on its UI thread.
                        imageView.post(albumArtDisplayer);
                    }

                    @Override
                    public void notifyImageFailed() {
                        // do nothing album art will be set to default
                    }
                }, AlbumArtDirections.getForPriority(priority));
            }
        }
    }

    private static void log(String message) {
        ModelImpl.log(LOG_TAG, message);
    }
}
