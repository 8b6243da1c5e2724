// Stand-in for the outside library's Utils: URL form-encoding in UTF-8.
package com.rsane.enright.lang;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

    /**
     * Form-encodes the string in UTF-8, a space becoming '+'.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
