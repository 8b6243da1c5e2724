package com.sonyericsson.trackid3.client.model.domain.tour;

import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the response containing tour dates for e.g. an artist
 */
public class TourEventsResponse {

    private List errors = null;
    private List tourEvents = null;

    public TourEventsResponse() {
        // Both lists start null, so callers must check for null rather than for an empty list.
        errors = null;
        tourEvents = null;
    }

    /**
     * Getter for the error list
     * @return Returns a list of ErrorCodeMessages or null if no error was added
     */
    public List getError() {
        return errors;
    }

    /**
     * Adds an error to the error list
     * @param tourInfoError The error wished to be added
     */
    public void addError(ErrorCodeMessage tourInfoError) {
        // The list is created on the first error, so getError returns null, never an empty list,
        // when no error was added.
        if (errors == null) {
            errors = new ArrayList();
        }
        errors.add(tourInfoError);
    }

    /**
     * Setter for the result list
     * @param tourEvents A list of TourEvents
     */
    public void setResult(List tourEvents) {
        // Stored as given; null is allowed, and getResult returns it unchanged.
        this.tourEvents = tourEvents;
    }

    /**
     * Getting the result
     * @return A list containing of TourEvents or null if none was set
     */
    public List getResult() {
        return tourEvents;
    }
}
