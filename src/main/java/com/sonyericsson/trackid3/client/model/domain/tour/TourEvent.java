package com.sonyericsson.trackid3.client.model.domain.tour;

import java.net.URL;
import java.util.Calendar;

/**
 * Holds one tour event: its artists, date, venue and tickets.
 */
public class TourEvent implements Cloneable {

    private String[] artists = null;

    /**
     * Date and time of the event, in UTC.
     */
    private Calendar eventDate = null;

    private String venueName = null;

    private String venueCity = null;

    private String venueCountry = null;

    private double venueLatitude = 0;

    private double venueLongitude = 0;

    /**
     * True when tickets are available.
     */
    private boolean ticketStatus = false;

    private URL ticketLink = null;

    private int tourInfoProviderId = 0;

    /**
     * @return a copy of this event; the artists, date and link are shared
     */
    public final TourEvent cloneMe() {
        try {
            return (TourEvent) clone();
        } catch (CloneNotSupportedException e) {
            // cannot happen, the class is Cloneable
            return null;
        }
    }

    public final String[] getArtists() {
        return artists;
    }

    public final void setArtists(final String[] artists) {
        this.artists = artists;
    }

    public final Calendar getEventDate() {
        return eventDate;
    }

    public final void setEventDate(final Calendar eventDate) {
        this.eventDate = eventDate;
    }

    public final String getVenueName() {
        return venueName;
    }

    public final void setVenueName(final String venueName) {
        this.venueName = venueName;
    }

    public final String getVenueCity() {
        return venueCity;
    }

    public final void setVenueCity(final String venueCity) {
        this.venueCity = venueCity;
    }

    public final String getVenueCountry() {
        return venueCountry;
    }

    public final void setVenueCountry(final String venueCountry) {
        this.venueCountry = venueCountry;
    }

    public final double getVenueLatitude() {
        return venueLatitude;
    }

    public final void setVenueLatitude(final double venueLatitude) {
        this.venueLatitude = venueLatitude;
    }

    public final double getVenueLongitude() {
        return venueLongitude;
    }

    public final void setVenueLongitude(final double venueLongitude) {
        this.venueLongitude = venueLongitude;
    }

    /**
     * @param ticketStatus true when tickets are available
     */
    public final void setTicketStatus(final boolean ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public final URL getTicketLink() {
        return ticketLink;
    }

    public final void setTicketLink(final URL ticketLink) {
        this.ticketLink = ticketLink;
    }

    /**
     * @return true when tickets are available and there is a link to buy them
     */
    public final boolean haveValidTicketLink() {
        return ticketStatus && ticketLink != null;
    }

    public final int getTourInfoProviderId() {
        return tourInfoProviderId;
    }

    public final void setTourInfoProviderId(final int tourInfoProviderId) {
        this.tourInfoProviderId = tourInfoProviderId;
    }
}
