package com.sonyericsson.trackid3.client.model.domain.countries;

import com.sonyericsson.trackid3.client.model.domain.Feed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Class holding the response from a countries feed. The items are kept internally
 * in a vector which is returned as is by getCountries.
 */
public class Countries extends Feed {
    /**
     * Holds the parsed countries in insertion order, except that the home chart country can be
     * moved to the end.
     */
    private Vector items = null; // Vector to store the items in

    /**
     * The constructor. Initializes the item vector so that countries can be added
     * while parsing.
     */
    public Countries() {
        items = new Vector();
    }

    /**
     * Method to add a country to the repository (without adding a dupe)
     * @param item the country item to add
     * @param homeChartMcc the mcc of the home chart country
     */
    public final void addCountry(final CountryItem item, final String homeChartMcc) {
        // Set to true when an item with the same name is already stored, so the new item is
        // not appended.
        boolean alreadyAdded = false;

        // Checking if an item with the same name is already added. If that item is the
        // home chart country it is moved to the end of the vector.
        if (items != null) {
            // Duplicates are matched by name only and the first match ends the scan. The incoming
            // item is then dropped, so the stored item and its id are kept.
            for (int i = 0; i < items.size(); i++) {
                CountryItem aCountry = (CountryItem)items.elementAt(i);
                if (aCountry.getName().equals(item.getName())) {
                    if (homeChartMcc != null && aCountry.getId().equals(homeChartMcc)) {
                        // Removing before appending keeps one entry. The break right after means
                        // the shifted indices are never read.
                        items.removeElementAt(i);
                        items.addElement(aCountry);
                    }
                    alreadyAdded = true;
                    break;
                }
            }
        }

        if (!alreadyAdded) {
            items.addElement(item);
        }
    }

    /**
     * Method to return the country repository as a vector of items
     * @return the vector containing items with names and ids.
     */
    public final Vector getCountries() {
        // This is the live vector, so callers' changes alter this feed.
        return items;
    }

    /**
     * Method to print out the object, where we let the super class write out the generic
     * part, and take care of the specific ones here
     * @return A representation of the object
     */
    public String toString() {
        StringBuffer item = new StringBuffer();
        item.append(super.toString());

        Enumeration iter = items.elements();
        while (iter.hasMoreElements()) {
            item.append(((CountryItem)iter.nextElement()).toString());
        }
        return item.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash and equality depend only on the items vector, not on state held in Feed.
        result = prime * result + ((items == null) ? 0 : items.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Countries other = (Countries) obj;
        if (items == null) {
            if (other.items != null)
                return false;
        } else if (!items.equals(other.items))
            return false;
        return true;
    }
}
