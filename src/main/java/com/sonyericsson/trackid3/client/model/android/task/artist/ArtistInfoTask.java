package com.sonyericsson.trackid3.client.model.android.task.artist;

import android.os.AsyncTask;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.manager.artist.ArtistInfoUI;
import com.sonyericsson.trackid3.client.model.domain.artist.ArtistInfo;
import com.sonyericsson.trackid3.client.model.handler.artist.ArtistInfoHandler;

import java.util.List;

/**
 * The task for handling the Artist info.
 *
 */
public class ArtistInfoTask
        extends AsyncTask<String, Integer, ArtistInfoTask>
        implements EngineListener {

    private static final String LOG_PREFIX = ArtistInfoTask.class.getName();
    private ArtistInfoUI ui;
    private ArtistInfoHandler handler;
    private String url;
    /**
     * The list is shared with whoever starts the task, and this class locks on the list object
     * itself, so other code touching it must lock the same object.
     */
    private List<AsyncTask<String, Integer, ArtistInfoTask>> taskList;

    /**
     * The Constructor.
     *
     * @param taskList The list containing the task to be removed after execution.
     * @param ui The UI to handle the callback.
     * @param handler The handler to perform the actual work.
     */
    public ArtistInfoTask(final List<AsyncTask<String, Integer, ArtistInfoTask>> taskList,
            final ArtistInfoUI ui, final ArtistInfoHandler handler) {
        this.ui = ui;
        this.handler = handler;
        this.taskList = taskList;
    }

    /**
     * Fetch the Artist Info in a separate Thread.
     *
     * @param params aURL
     */
    @Override
    protected ArtistInfoTask doInBackground(final String... params) {
        // Only the first parameter is read; executing with no arguments throws
        // ArrayIndexOutOfBoundsException on the background thread.
        url = params[0];
        // The listener is registered before fetching starts, so engineStarted and engineStopped
        // can reach this task even if the handler notifies at once.
        handler.addEngineListener(this);
        handler.startFetchingArtistInfo(url);
        // The artist info reaches the UI through engineStopped, not through this return value; the
        // return value only lets onPostExecute run.
        return this;
    }

    /**
     * Remove the task from the list after execution.
     *
     * @param artistInfoTask The task itself for any possible future reference.
     */
    @Override
    protected void onPostExecute(final ArtistInfoTask artistInfoTask) {
        // Removal is guarded by the same lock other users of the shared list are expected to take.
        synchronized (taskList) {
            taskList.remove(this);
        }
    }

    @Override
    public void engineStarted(final Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that artist info fetching has started");
    }

    @Override
    public void engineStopped(final Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that artist info fetching has ended");
        // A null artist info counts as failure; the handler's error code is then used to look up a
        // localized message.
        ArtistInfo artistInfo = this.handler.getArtistInfo();
        if (artistInfo != null) {
            log("Successfully retrieved an artist info!");
            this.ui.artistInfoLoaded(artistInfo);
        } else {
            log("No artist returned from server - URL was : " + url);
            String errorCode = this.handler.getErrorCode();
            String errorMessage = ApplicationManager.getInstance().getStringsProperty(errorCode);
            // Used when no localized string is configured for the error code, including a null
            // code.
            if (errorMessage == null) {
                errorMessage = "A connection error occured when retrieving artist info.";
            }
            log(errorMessage + " Code: " + errorCode);
            this.ui.error(errorCode, errorMessage);
        }
    }

    private static void log(final String s) {
        ModelImpl.log(LOG_PREFIX, s);
    }
}
