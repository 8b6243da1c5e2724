package com.sonyericsson.trackid3.client.model.android.manager.image.internal;

import android.content.Context;
import android.graphics.Bitmap;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageHandlingDirections;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImagePriority;
import com.sonyericsson.trackid3.client.model.android.manager.image.ImageReadyUI;

import java.util.ArrayList;
import java.util.List;

/**
 * The <code>ImageAsyncFetcher</code> is a singleton that facilitates
 * asynchronous fetching of images.
 */
public class ImageAsyncFetcher {

    /** The Tag used for logging. */
    private static final String LOG_TAG = "IMAGE_MANAGER.ImageAsyncFetcher";

    /**
     * Created by the first getInstance call; the context given then is kept, and later contexts
     * are ignored.
     */
    private static ImageAsyncFetcher instance;

    private Context context;

    /**
     * Read once from MaxNumberOfImageFetchingThreads. A missing or non-numeric value throws
     * NumberFormatException, the first getInstance fails, and instance stays null.
     */
    private int maxNumberOfThreads;

    /**
     * Jobs started but not yet reported done. It never exceeds maxNumberOfThreads and changes only
     * under this object's lock.
     */
    private int numberOfThreads;

    private List<ImageFetchJob> imageJobQueueHigh;

    private List<ImageFetchJob> imageJobQueueMedium;

    private List<ImageFetchJob> imageJobQueueLow;

    /**
     * Incremented only by the job constructor, which runs under the instance lock in getImage, so
     * job numbers are unique.
     */
    private static long jobInstanceCount = 0;

    public static ImageAsyncFetcher getInstance(Context context) {
        synchronized (ImageAsyncFetcher.class) {
            if (instance == null) {
                instance = new ImageAsyncFetcher(context);
            }
        }
        return instance;
    }

    /**
     * This is meant to be hidden, for Singleton pattern.
     */
    private ImageAsyncFetcher(Context context) {
        super();
        // Initialize
        numberOfThreads = 0;
        imageJobQueueHigh = new ArrayList<ImageFetchJob>();
        imageJobQueueMedium = new ArrayList<ImageFetchJob>();
        imageJobQueueLow = new ArrayList<ImageFetchJob>();
        // Set the context
        this.context = context;
        // Get the maximum number of asynchronous fetches
        String maxNumberOfThreadsStr = ApplicationManager.getInstance().getConfigProperty(
                "MaxNumberOfImageFetchingThreads");
        maxNumberOfThreads = Integer.parseInt(maxNumberOfThreadsStr);
    }

    public void getImage(String url, ImageReadyUI imageReadyUI, ImageHandlingDirections directions) {
        // Checking the count, starting the job and incrementing happen under one lock, so two
        // callers cannot both take the last free slot.
        synchronized (this) {
            // Create a job
            ImageFetchJob job = new ImageFetchJob(url, directions, imageReadyUI);
            // Enqueue our job if it is more than "limit" of threads are
            // already running
            if (numberOfThreads < maxNumberOfThreads) {
                // Start job.
                job.start();
                numberOfThreads++;
            } else {
                // Queue it
                log("Queueing request for: " + url);
                addJobToQueue(job);
            }
        }
    }

    /**
     * Each job calls this when it finishes, on success, failure or exception. The freed slot goes
     * straight to the next queued job inside the same lock.
     */
    private void nofifyJobCompleted() {
        synchronized (this) {
            // A job has completed
            numberOfThreads--;
            // Check for more jobs in queue
            ImageFetchJob job = getJobFromQueue();
            if (job != null) {
                log("Dequeueing request for: " + job.url);
                // Start job.
                job.start();
                numberOfThreads++;
            }
        }
    }

    /**
     * Adds the job to the proper (based on priority) queue.
     * @param job The {@link ImageFetchJob} to queue.
     */
    private void addJobToQueue(ImageFetchJob job) {
        // Priority is read once, at queue time. Any value other than HIGH, MEDIUM or null goes to
        // the low queue.
        ImagePriority priority = job.directions.getImagePriority();
        if (priority == ImagePriority.HIGH) {
            imageJobQueueHigh.add(job);
        } else if (priority == ImagePriority.MEDIUM) {
            imageJobQueueMedium.add(job);
        } else if (priority == null) {
            // If no priority is specified use "MEDIUM".
            imageJobQueueMedium.add(job);
        } else {
            imageJobQueueLow.add(job);
        }
    }

    /**
     * Gets a job from the queue with highest priority.
     * @return The next job, or <code>null</code> if all queues are empty.
     */
    private ImageFetchJob getJobFromQueue() {
        // Each queue is first in, first out. A later HIGH job still runs before older MEDIUM or
        // LOW jobs, so LOW jobs wait for as long as higher ones keep arriving.
        ImageFetchJob job = null;
        if (imageJobQueueHigh.size() > 0) {
            job = imageJobQueueHigh.remove(0);
        } else if (imageJobQueueMedium.size() > 0) {
            job = imageJobQueueMedium.remove(0);
        } else if (imageJobQueueLow.size() > 0) {
            job = imageJobQueueLow.remove(0);
        }
        return job;
    }

    /**
     * The <code>ImageFetchJob</code> is a {@link Runnable} that fetches images
     * and when completed calls pertinent methods in the
     * <code>ImageAsyncFetcher</code>.
     */
    private class ImageFetchJob implements Runnable {
        /**
         * Used only in the thread name, for example "ImageAsyncFetcher$ImageFetchJob-7".
         */
        private final long instanceNumber;

        private String url;

        private ImageHandlingDirections directions;

        private ImageReadyUI imageReadyUI;

        public ImageFetchJob(String url, ImageHandlingDirections directions,
                ImageReadyUI imageReadyUI) {
            this.instanceNumber = ++jobInstanceCount;
            this.url = url;
            this.directions = directions;
            this.imageReadyUI = imageReadyUI;
        }

        /**
         * Gets the instance name, built from the last part of the class name
         * and the instance number.
         * @return The instance name in the form of <em>classname-instance</em>.
         */
        private String getInstanceName() {
            String[] nameParts = StringUtils.split(this.getClass().getName(), ".");
            String name = nameParts[nameParts.length - 1];
            return name + "-" + this.instanceNumber;
        }

        public void start() {
            // Each job gets a new thread and nothing is pooled; only the thread limit bounds
            // concurrent fetches.
            Thread thread = new Thread(this, getInstanceName());
            thread.start();
        }

        public void run() {
            Bitmap image;
            // Any exception is caught so completion is always reported. An exception thrown by
            // notifyImageReady also lands here, and the UI then receives notifyImageFailed as
            // well.
            try {
                image = ImageFetcher.getInstance(context).getImage(url,
                        directions);
                if (imageReadyUI != null) {
                    if (image != null) {
                        log("Successfully fetched: " + url);
                        // Notify that an image is available
                        imageReadyUI.notifyImageReady(image);
                    } else {
                        log("Failed fetching: " + url);
                        // Notify that we could not fetch the image
                        imageReadyUI.notifyImageFailed();
                    }
                }
            } catch (Exception e) {
                log("Unexpected problem with fetching: " + url
                        + " - Exception: " + e.getClass().getSimpleName()
                        + " - " + e.getMessage());
                if (imageReadyUI != null) {
                    try {
                        imageReadyUI.notifyImageFailed();
                    } catch (Exception dismissUI) {
                        // The UI won't be handled
                    }
                }
            } finally {
                // Notify the ImageAsyncFetcher that this Job is complete
                nofifyJobCompleted();
            }
        }
    }

    private static void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

}
