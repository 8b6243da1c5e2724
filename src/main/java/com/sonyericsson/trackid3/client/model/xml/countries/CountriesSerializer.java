package com.sonyericsson.trackid3.client.model.xml.countries;

import com.sonyericsson.trackid3.client.model.domain.countries.Countries;
import com.sonyericsson.trackid3.client.model.domain.countries.CountryItem;
import com.sonyericsson.trackid3.client.model.xml.FeedSerializer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Serializes a Countries object to XML format.
 *
 */
public class CountriesSerializer extends FeedSerializer {

    /**
     * Creates a XML countries file.
     *
     * @param countries The countries that should be serialized.
     * @return XML representation of the countries.
     */
    public String getCountriesXML(Countries countries) {
        StringBuffer xml = new StringBuffer();
        xml.append(feedStart());
        xml.append(feedHead(countries));
        // Order: feed start, head, one entry per country, feed end.
        xml.append(createCountryEntries(countries.getCountries()));
        xml.append(feedEnd());

        return xml.toString();
    }

    /**
     * Generates the XML entry nodes for a list of CountryItem objects.
     *
     * @param items The CountryItems.
     * @return Returns a string representation of the items.
     */
    private String createCountryEntries(Vector items) {
        StringBuffer xml = new StringBuffer();
        CountryItem item;
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
            item = (CountryItem) e.nextElement();
            // Uses the same element names CountriesParser reads: title holds the code, id the id,
            // summary the name.
            xml.append("<entry>");
            xml.append("<title>");
            xml.append(fixStringForXml(item.getCode()));
            xml.append("</title>");
            xml.append("<id>");
            xml.append(fixStringForXml(item.getId()));
            xml.append("</id>");
            xml.append("<summary>");
            xml.append(fixStringForXml(item.getName()));
            xml.append("</summary>");
            xml.append("</entry>");
        }

        return xml.toString();
    }
}
