/*
 * Builds a TourEventsResponse from a tour-events XML stream: parseInput clears state and hands the
 * stream to the inherited parse, which calls startElement and endElement as tags open and close.
 * startElement only creates the response, the event list and a UTC Calendar when the root events
 * tag opens, and endElement fills one TourEvent field per closing tag. The shared cal field
 * carries the day from event_date into the following event_time, so a date must close before its
 * time in each event. Bad values add an error code to the response instead of stopping the parse.
 */
package com.sonyericsson.trackid3.client.model.xml.tour;

import com.sonyericsson.mobile.xml.XmlHandler;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;
import com.sonyericsson.trackid3.client.model.domain.tour.TourEventsResponse;
import com.sonyericsson.trackid3.client.model.domain.tour.TourInfoError;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.xml.sax.Attributes;

/**
 * Parse XML and create TourEventsResponse object
 */
public class TourInfoParser extends XmlHandler {

    private static final String LOG_PREFIX = TourInfoParser.class.getName();

    private static final String TOUREVENTS_BASE_TAG = "events";
    private static final String TOUREVENT_EVENT_TAG = "event";
    private static final String TOUREVENT_ARTISTS_TAG = "artists";
    private static final String TOUREVENT_ARTIST_TAG = "artist";
    private static final String TOUREVENT_EVENT_DATE_TAG = "event_date";
    private static final String TOUREVENT_EVENT_TIME_TAG = "event_time";
    private static final String TOUREVENT_VENUE_NAME_TAG = "venue_name";
    private static final String TOUREVENT_VENUE_CITY_TAG = "venue_city";
    private static final String TOUREVENT_VENUE_COUNTRY_TAG = "venue_country";
    private static final String TOUREVENT_VENUE_LAT = "venue_lat";
    private static final String TOUREVENT_VENUE_LON = "venue_lon";
    private static final String TOUREVENT_INFO_PROVIDER = "tourInfoProvider";
    private static final String TOUREVENT_TICKET_STATUS = "ticket_status";
    private static final String TICKET_AVAIL = "available";
    private static final String TICKET_UNAVAIL = "unavailable";
    private static final String TOUREVENT_LINK = "ticket_link";
    private static final int DATE_MODE = 0;
    private static final int TIME_MODE = 1;
    /**
     * Stays null until an events tag opens; endElement writes errors and the final list into it,
     * so value tags closing before that point would hit a null response.
     */
    private TourEventsResponse tourInfoResponse;
    /**
     * Collects one copy of each finished event; it becomes the response result when the closing
     * events tag arrives.
     */
    private List tourEvents;
    /**
     * Built lazily by endElement and cleared after each closing event tag, so every event starts
     * with a fresh object.
     */
    private TourEvent tourEvent;
    /**
     * Recreated together with tourEvent; each closing artist tag adds a name here, and the closing
     * artists tag copies the list into the event.
     */
    private List artistsPerEvent;
    /**
     * Holds the latest parsed event_date in UTC; it is not cleared per event, so an event without
     * its own date reuses the previous one.
     */
    private Calendar cal;

    /**
     * Parses xml from a tourInfo request
     * 
     * @param xmlStream the stream to parse
     */
    public void parseInput(final InputStream xmlStream) {
        // Clears earlier results so one instance can parse several streams; getTourInfo returns
        // null if the new stream has no events tag.
        tourInfoResponse = null;
        tourEvents = null;
        tourEvent = null;
        cal = null;
        parse(xmlStream);
    }

    /**
     * Get the response object
     * 
     * @return the Response object, with all events from the server (might be 0 length)
     */
    public TourEventsResponse getTourInfo() {
        return tourInfoResponse;
    }

    /**
     * Start element callback
     * 
     * @param name
     *            Element name
     * @param attributes
     *            Element attributes
     */
    @Override
    protected void startElement(final String name, final Attributes attributes) {

        if (name.equals(TOUREVENTS_BASE_TAG)) {
            tourInfoResponse = new TourEventsResponse();
            tourEvents = new ArrayList();
            // UTC keeps the parsed date and time free of the device's time zone.
            cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }

        if (name.equals(TOUREVENT_EVENT_TAG)) {
            log("Started parsing event..");
        }
    }

    /**
     * End element callback
     * 
     * @param name
     *            Element name
     * @param data
     *            Element data
     */
    @Override
    protected void endElement(final String name, final String data) {

        // Any closing tag, not only one inside an event, creates the next event object, so the
        // first value tag of each event always has a target.
        if (tourEvent == null) {
            tourEvent = new TourEvent();
            artistsPerEvent = new ArrayList();
        }

        if (name.equals(TOUREVENT_ARTISTS_TAG)) {
            // Converts the collected names to a String array sized to the list, so an artists tag
            // with no artist children gives an empty array.
            tourEvent.setArtists((String[])artistsPerEvent.toArray(new String[artistsPerEvent.size()]));
        } else if (name.equals(TOUREVENT_ARTIST_TAG)) {
            // Add artist to the current event
            artistsPerEvent.add(data);
        } else if (name.equals(TOUREVENT_EVENT_DATE_TAG)) {
            // this is yyyy-mm-dd
            try {
                // Only the shared calendar's year, month and day change here; the hour and minute
                // are set later from event_time.
                cal = setTimeOrDateAccordingToFormat(cal, DATE_MODE, data);
            } catch (ParseException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_DATE_ERROR);
            }
        } else if (name.equals(TOUREVENT_EVENT_TIME_TAG)) {
            // this is the hh:mm format
            try {
                // Copies the date into a separate calendar so setting the time leaves cal
                // untouched for later events, and each event keeps its own Calendar instance.
                Calendar eventCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                eventCal.setTime(cal.getTime());
                eventCal = setTimeOrDateAccordingToFormat(eventCal, TIME_MODE, data);
                tourEvent.setEventDate(eventCal);
            } catch (ParseException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_TIME_ERROR);
            }
        } else if (name.equals(TOUREVENT_VENUE_COUNTRY_TAG)) {
            tourEvent.setVenueCountry(data);
        } else if (name.equals(TOUREVENT_VENUE_CITY_TAG)) {
            tourEvent.setVenueCity(data);
        } else if (name.equals(TOUREVENT_VENUE_NAME_TAG)) {
            tourEvent.setVenueName(data);
        } else if (name.equals(TOUREVENT_VENUE_LAT)) {
            try {
                tourEvent.setVenueLatitude(Double.parseDouble(data));
            } catch (NumberFormatException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_LATITUDE_ERROR);
            }
        } else if (name.equals(TOUREVENT_VENUE_LON)) {
            try {
                tourEvent.setVenueLongitude(Double.parseDouble(data));
            } catch (NumberFormatException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_LONGITUDE_ERROR);
            }
        } else if (name.equals(TOUREVENT_TICKET_STATUS)) {
            // The value is matched without regard to case; any other text is recorded as an error
            // and the tickets count as unavailable.
            if (data.equalsIgnoreCase(TICKET_AVAIL) || data.equalsIgnoreCase(TICKET_UNAVAIL)) {
                if (data.equalsIgnoreCase(TICKET_UNAVAIL)) {
                    tourEvent.setTicketStatus(false);
                } else {
                    tourEvent.setTicketStatus(true);
                }
            } else {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_LONGITUDE_ERROR);
                tourEvent.setTicketStatus(false);
            }

        } else if (name.equals(TOUREVENT_LINK)) {
            try {
                tourEvent.setTicketLink(new URL(data));
            } catch (MalformedURLException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_TICKET_URL_ERROR);
            }
        } else if (name.equals(TOUREVENT_INFO_PROVIDER)) {
            try {
                tourEvent.setTourInfoProviderId(Integer.parseInt(data));
            } catch (NumberFormatException e) {
                tourInfoResponse.addError(TourInfoError.TOUNRINFORESP_XML_PARSE_PROVIDER_ERROR);
            }
        } else if (name.equals(TOUREVENT_EVENT_TAG)) {
            log("Finished parsing event..");
            // Stores a copy and drops the working object, so the next closing tag starts a new
            // event.
            tourEvents.add(tourEvent.cloneMe());
            tourEvent = null;
        } else if (name.equals(TOUREVENTS_BASE_TAG)) {
            log("Finished parsing events");
            // The result is set only here, so a stream cut off before the closing events tag
            // leaves the response with no result.
            tourInfoResponse.setResult(tourEvents);
        }
    }

    /**
     * Generic method for setting the Calendar object's time
     * according to mode.
     * A DATE_MODE mode means that we want to set the date for an object.
     * A TIME_MODE mode means that we want to set the time.
     * 
     * @param theCal the Calendar object.
     * @param mode the mode according to which the method will set the Calendar object's time.
     * @param calData the actual date/time stamp.
     * @throws ParseException if something can't be parsed in the input.
     * @return the Calendar, with the correctly set value.
     */
    private static synchronized Calendar setTimeOrDateAccordingToFormat(final Calendar theCal, final int mode,
            final String calData) throws ParseException {
        // Both modes change the given calendar in place and return that same object.
        Calendar cal = theCal;
        switch (mode) {
            case DATE_MODE:

                String yearInString = null;
                String monthInString = null;
                String dayInString = null;

                // Splits on dashes; tokens after the third are counted but ignored. For
                // "2011-07-05" the year is "2011", the month "07" and the day "05".
                StringTokenizer tokenizer = new StringTokenizer(calData, "-");
                int i = 0;
                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    switch (i) {
                        case 0:
                            yearInString = token;
                            break;
                        case 1:
                            monthInString = token;
                            break;
                        case 2:
                            dayInString = token;
                            break;
                    }
                    i++;
                }
                
                try {                    
                    int monthInInt;
                    int dayInInt;
                    // Drops one leading zero and subtracts one because Calendar months start at
                    // zero: "07" becomes 7 and then 6. Any parse failure is rethrown as a
                    // ParseException at offset 0.
                    if (monthInString.startsWith("0")) {
                        monthInInt = Integer.parseInt(monthInString.substring(1, monthInString.length())) - 1;
                    } else {
                        monthInInt = Integer.parseInt(monthInString) - 1;
                    }
                    
                    if (dayInString.startsWith("0")) {
                        dayInInt = Integer.parseInt(dayInString.substring(1, dayInString.length()));
                    } else {
                        dayInInt = Integer.parseInt(dayInString); 
                    }

                    // Day needs no offset: "05" parses to 5.
                    int yearInInt = Integer.parseInt(yearInString);
                    
                    cal.set(Calendar.YEAR, yearInInt);
                    cal.set(Calendar.MONTH, monthInInt);
                    cal.set(Calendar.DAY_OF_MONTH, dayInInt);
                } catch (NumberFormatException nfe) {
                    throw new ParseException("Could not parse date from " + calData + " " + nfe.getMessage(), 0);
                }
                break;
            case TIME_MODE:

                // The hour is the text before the first colon and the minute the text after it;
                // for "19:30" these are "19" and "30".
                String hourAsString = calData.substring(0, calData.indexOf(":"));
                String minuteAsString = calData.substring(calData.indexOf(":") + 1, calData.length());

                // Only one leading zero is removed, keeping just the second character: "09"
                // becomes "9" and "05" becomes "5".
                if (hourAsString.startsWith("0")) {
                    hourAsString = hourAsString.substring(1, 2);
                }

                if (minuteAsString.startsWith("0")) {
                    minuteAsString = minuteAsString.substring(1, 2);
                }
                try {
                    
                    // Parse the string ...
                    int hournum = Integer.parseInt(hourAsString);
                    int minutenum = Integer.parseInt(minuteAsString);

                    // Maps 24-hour input to the 12-hour HOUR field with an AM_PM marker: 19
                    // becomes 7 with PM, while 9 stays 9 with AM.
                    if (hournum > 12) {
                        hournum -= 12;
                        cal.set(Calendar.AM_PM, Calendar.PM);
                    } else {
                        cal.set(Calendar.AM_PM, Calendar.AM);
                    }
                    // ... and then set it!
                    cal.set(Calendar.HOUR, hournum);
                    cal.set(Calendar.MINUTE, minutenum);
                } catch (NumberFormatException nfe) {
                    throw new ParseException("Could not parse time from " + calData, 0);
                }
                break;
        }

        return cal;
    }

    /**
     * Log
     * 
     * @param aMessage
     *            the message
     */
    private static void log(final String aMessage) {
        ModelImpl.log(LOG_PREFIX, aMessage);
    }
}
