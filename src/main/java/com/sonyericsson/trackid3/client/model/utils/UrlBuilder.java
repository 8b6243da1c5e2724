package com.sonyericsson.trackid3.client.model.utils;

import com.sonyericsson.mobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for an URL builder.
 *
 */
public class UrlBuilder {

    private List parameters = null;
    private String url = null;

    /**
     * Create a new url builder based on the supplied base url.
     * @param baseurl The base url.
     */
    public UrlBuilder(final String baseurl) {
        // Rejected here so toString can always start from a non-empty base.
        if (baseurl == null || baseurl.equals("")) {
            throw new IllegalArgumentException(
                    "Input url must not be null or empty but was "
                    + baseurl
                    );
        }
        url = baseurl;
        parameters = new ArrayList();
    }
    
    /**
     * Add a new parameter to the builder.
     * @param name The name of the parameter (not null or empty!).
     * @param value The value for the parameter.
     */
    public void addParameter(final String name, final String value) {
        // Values are not checked: null or blank values are allowed.
        if (name == null || name.equals("")) {
            throw new IllegalArgumentException(
                    "Name is not allowed to be null or empty and was "
                    + name
                    );
        }
        // Kept in insertion order, and duplicates are kept as well.
        parameters.add(new UrlParameter(name, value));
    }
    
    /**
     * Get the built URL.
     * @return A String with the built Url. 
     */
    @Override
    public String toString() {
        // Builds fresh text on every call and leaves the builder unchanged, so it can be called
        // again after more parameters are added.
        StringBuilder b = new StringBuilder(url);

        if (parameters.size() > 0) {

            // add start of a parameter list if needed.

           boolean addingFirstParam = true;

            // Base "h/p" gives "h/p?a=1", base "h/p?" gives "h/p?a=1", and base "h/p?x=0" gives
            // "h/p?x=0&a=1".
            if (url.indexOf("?") == -1) {
                // ensure we have a parameter list
                b.append('?');
            } else {
                if (!url.endsWith("?")) {
                    addingFirstParam = false;
                }
            }

            for (int i = 0; i < parameters.size(); i++) {
                if (addingFirstParam) {
                    addingFirstParam = false;
                } else {
                    // parameter separator
                    b.append('&');
                }
                // The name is trimmed but not URL-encoded, so callers must pass a URL-safe name.
                UrlParameter p = (UrlParameter)parameters.get(i);
                // NOTE: name must not be skipped
                b.append(StringUtils.trim(p.getName()));
                // The '=' is always written, so an empty value gives "a=".
                b.append('=');
                // value can be empty
                b.append(URLUtils.utf8Encode(StringUtils.trimToEmpty(
                        p.getValue())));
            }
        }
        return b.toString();
    }

}
