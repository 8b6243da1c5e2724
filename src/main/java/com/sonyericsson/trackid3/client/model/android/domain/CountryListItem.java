package com.sonyericsson.trackid3.client.model.android.domain;

import com.sonyericsson.trackid3.client.model.domain.countries.CountryItem;

/**
 * A country as the region list shows it: by its name.
 */
public class CountryListItem {

    private CountryItem country;

    /**
     * @param country the country to show
     */
    public CountryListItem(final CountryItem country) {
        this.country = country;
    }

    /**
     * @return the country code used in chart requests
     */
    public final String getCode() {
        return country.getCode();
    }

    /**
     * @return the country name
     */
    public final String getCountry() {
        return country.getName();
    }

    /**
     * @return the country name, which the list shows
     */
    @Override
    public String toString() {
        return country.getName();
    }
}
