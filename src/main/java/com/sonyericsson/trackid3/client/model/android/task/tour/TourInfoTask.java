/*
 * Fetches tour information for one URL in the background and turns the handler's outcome into a
 * single call on the tour UI. doInBackground records the URL, registers the task as a listener on
 * the handler and starts the fetch. When the engine reports that it has stopped, engineStopped
 * reads the handler's response and error code. It then chooses between loaded results, an error
 * report or a no-results notice. The URL field is shared between the two methods so the stop
 * handler can log which address was used.
 */
package com.sonyericsson.trackid3.client.model.android.task.tour;

import android.os.AsyncTask;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.manager.tourinfo.TourInfoUI;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEventsResponse;
import com.sonyericsson.trackid3.client.model.domain.tour.TourInfoError;
import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;
import com.sonyericsson.trackid3.client.model.handler.tour.TourInfoHandler;

import java.util.Calendar;
import java.util.List;

/**
 * Acts both as the AsyncTask that starts the fetch and as the EngineListener that receives its
 * completion, so the UI is updated from the engine callback rather than from onPostExecute.
 */
public class TourInfoTask extends AsyncTask<String, Integer, TourInfoTask> implements
        EngineListener {

    private static final String LOG_PREFIX = TourInfoTask.class.getName();

    private TourInfoUI tourInfoUI;

    private TourInfoHandler tourInfoHandler;

    /**
     * Set by doInBackground before the fetch starts; engineStopped reads it only for log messages.
     */
    private String url;

    public TourInfoTask(TourInfoUI ui, TourInfoHandler tourInfo) {
        this.tourInfoUI = ui;
        this.tourInfoHandler = tourInfo;
    }

    @Override
    public void engineStarted(Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that TourInfo-fetching has started");
    }

    /**
     * Reads the outcome from the handler, not from the engine, and makes exactly one of three UI
     * calls: loadedTourInfo, tourEventError or noTourInfoLoaded.
     */
    @Override
    public void engineStopped(Engine engine) {
        log("Got notified from our " + engine.getEngineName()
                + " that TourInfo-fetching has ended");

        TourEventsResponse tourEventsResp = tourInfoHandler
                .getTourInfo();
        // There is a response from server - check that no error occurred inside
        // the response
        if (tourEventsResp.getResult() != null) {
            // A response can carry both a result and an error list. Any non-null error list, even
            // an empty one, takes precedence over the result and is reported as the general
            // parsing error.
            if (tourEventsResp.getError() != null) {
                List<ErrorCodeMessage> errors = tourEventsResp.getError();
                for (ErrorCodeMessage err : errors) {
                    log("error code : " + err.getErrorCode() + " error msg : "
                            + err.getErrorMsg());
                }
                // Prefixing an empty string turns whatever getErrorCode returns into the String
                // the UI callback takes.
                tourInfoUI.tourEventError(""
                        + TourInfoError.TOUNRINFORESP_GENERAL_UI_ERROR_PARSING
                                .getErrorCode(),
                        TourInfoError.TOUNRINFORESP_GENERAL_UI_ERROR_PARSING
                                .getErrorMsg());
            } else {
                // The server returned an answer successfully - update UI
                log("Tour info returned succefully from server - used URL : "
                        + url);
                tourInfoUI.loadedTourInfo(tourEventsResp.getResult());
            }
        } else {
            log("No tour info returned from server - URL was : " + url);
            String err = tourInfoHandler.getErrorCode();
            // With no result and no handler error code, the UI gets the no-tour-info callback
            // instead of an error.
            if (err == null) {
                tourInfoUI.noTourInfoLoaded();
            } else {
                // The detailed connection message and the handler's code go only to the log, while
                // the UI receives the general connection error code and message; for a handler
                // code of "500", the log shows the URL-connection message followed by " 500".
                String errMsg = TourInfoError.TOUNRINFORESP_URL_CONNECTION_ERROR
                        .getErrorMsg()
                        + " " + err;
                log(errMsg);
                tourInfoUI
                        .tourEventError(
                                ""
                                        + TourInfoError.TOUNRINFORESP_GENERAL_UI_ERROR_CONNECTION
                                                .getErrorCode(),
                                TourInfoError.TOUNRINFORESP_GENERAL_UI_ERROR_CONNECTION
                                        .getErrorMsg());
            }
        }
    }

    @Override
    protected void onPostExecute(TourInfoTask TourInfotask) {

    }

    /**
     * Runs on the AsyncTask worker thread and expects the URL as the first parameter; an empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    protected TourInfoTask doInBackground(String[] params) {
        url = params[0];
        // Registering before the fetch starts means the listener is already in place for any
        // notification the start triggers.
        tourInfoHandler.addEngineListener(this);
        // Start fetching the tour info; this listener is notified when done.
        tourInfoHandler.startFetchingTourInfo(url);

        return this;
    }

    private static void log(String s) {
        ModelImpl.log(LOG_PREFIX, s);
    }

    private static void dumpEvents(List<TourEvent> events) {
        for (TourEvent event : events) {
            StringBuilder eventDate = new StringBuilder();
            Calendar cal = event.getEventDate();
            eventDate.append(cal.get(Calendar.YEAR));
            eventDate.append("-");
            eventDate.append(cal.get(Calendar.MONTH));
            eventDate.append("-");
            eventDate.append(cal.get(Calendar.DAY_OF_MONTH));
            eventDate.append("-");
            if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                eventDate.append("PM-");
            } else {
                eventDate.append("AM-");
            }
            eventDate.append(cal.get(Calendar.HOUR));
            eventDate.append(":");
            eventDate.append(cal.get(Calendar.MINUTE));

            log("** TOUR EVENT **");
            log("TOUR Artist first : " + event.getArtists()[0]);
            log("TOUR event_date : " + eventDate.toString());
            log("TOUR event_country : " + event.getVenueCountry());
            log("TOUR event_city : " + event.getVenueCity());
            log("TOUR event_name : " + event.getVenueName());
            log("TOUR venue_lat : " + event.getVenueLatitude());
            log("TOUR venue_lon : " + event.getVenueLongitude());
            log("TOUR ticket_status : " + event.haveValidTicketLink());
            log("TOUR ticket_link : " + event.getTicketLink().toString());
            log("TOUR tourInfoProvider : " + event.getTourInfoProviderId());
        }
    }
}
