package com.sonyericsson.trackid3.model.android.util.tour;

import android.app.Activity;
import android.location.Location;

import com.sonyericsson.trackid3.client.model.domain.tour.TourEvent;
import com.sonyericsson.trackid3.model.android.util.Distance;
import com.sonyericsson.trackid3.model.android.util.LocalizationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Returns a list sorted by event time or distance to location.
 *
 */
public class TourEventSort {

    /**
     * Sort by event time.
     * @param events the list of events to sort.
     * @return A list sorted by event time.
     */
    public static List<TourEvent> sortByEventTime(List<TourEvent> events) {
        // Sorts the given list in place and returns that same list, or null for a null list. Every
        // event date must be non-null, or the comparator throws NullPointerException.
        if (events == null) {
            return null;
        }

        Comparator<TourEvent> sortByTimeComparator = new SortByTimeComparator();
        Collections.sort(events, sortByTimeComparator);

        return events;
    }

    /**
     * Sort by Distance between location and event. Event with shortest
     * distance first.
     * @param location the reference position
     * @param events the events to sort
     * @return A new list sorted by distance, or null if either argument is null.
     */
    public static List<TourEvent> sortByLocation(Location location,
            List<TourEvent> events) {

        if (events == null || location == null) {
            return null;
        }
        
        // The input list is left unchanged and a new list is returned.
        Comparator<EventDistance> sortByLocationComparator = new SortByDistanceComparator();
        List<EventDistance> insort = new ArrayList<EventDistance>();

        for (TourEvent event : events) {
            // The provider name is only a label; this Location just carries the venue coordinates.
            Location eventLocation = new Location("comparator");
            eventLocation.setLatitude(event.getVenueLatitude());
            eventLocation.setLongitude(event.getVenueLongitude());
            float distance = Distance.distanceInMeters(location,
                    eventLocation);
            insort.add(new EventDistance(event, distance));
        }

        // Collections.sort is stable, so events at an equal distance keep their input order.
        Collections.sort(insort, sortByLocationComparator);

        List<TourEvent> outsort = new ArrayList<TourEvent>();
        for (EventDistance eventDistance : insort) {
            outsort.add(events.get(events.indexOf(eventDistance.event)));
        }

        return outsort;
    }

    /**
     * Method will first check if we have a position available (the network
     * provider is preferred). And if we have, sort by it. If it is not
     * available, it will sort by event time instead!
     * @param events
     * @param activity
     */
    public static List<TourEvent> sortByLocationIfWeHavePositionProvidedOrByEventTime(
            List<TourEvent> events, Activity activity) {
        // The network provider is preferred, then any enabled provider. A null or non-Activity
        // argument throws IllegalArgumentException. The two branches return differently: the time
        // sort reorders events itself, while the distance sort returns a new list.
        Location position = LocalizationUtil.getLocation(activity, LocalizationUtil.LOC_PROV_NW);

        if (position == null) {
            return TourEventSort.sortByEventTime(events);
        } else {
            return TourEventSort.sortByLocation(position, events);
        }
    }

    private static class EventDistance {
        protected TourEvent event;
        /**
         * Boxed so the comparator can use Float.compareTo, which orders NaN after every number.
         */
        protected Float distance;

        protected EventDistance(TourEvent event, float distance) {
            this.event = event;
            this.distance = distance;
        }
    }

    /**
     * Class for comparing the Events.
     */
    private static final class SortByTimeComparator implements
            Comparator<TourEvent> {

        @Override
        public int compare(TourEvent objecta, TourEvent objectb) {

            return objecta.getEventDate().compareTo(
                    objectb.getEventDate());
        }
    }

    private static final class SortByDistanceComparator implements
            Comparator<EventDistance> {
        @Override
        public int compare(EventDistance objecta, EventDistance objectb) {

            return objecta.distance.compareTo(objectb.distance);
        }
    }
}
