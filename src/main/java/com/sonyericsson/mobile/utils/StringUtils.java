package com.sonyericsson.mobile.utils;

import java.util.Vector;

/**
 * Static helper methods for strings. Null input gives null output, except in split and where noted.
 */
public class StringUtils {

    /**
     * Splits on every occurrence of the whole separator, keeping empty parts: "a|,|b" split on
     * "|,|" gives "a" and "b", and "a,,b" split on "," gives "a", "" and "b".
     * 
     * @param pString the string to split
     * @param pSeparator the separator
     * @return the parts
     */
    public static final String[] split(final String pString, final String pSeparator) {
        Vector vParts = new Vector();
        int vStart = 0;
        int vEnd = pString.indexOf(pSeparator);
        while (vEnd >= 0) {
            vParts.addElement(pString.substring(vStart, vEnd));
            vStart = vEnd + pSeparator.length();
            vEnd = pString.indexOf(pSeparator, vStart);
        }
        vParts.addElement(pString.substring(vStart));
        String[] vResult = new String[vParts.size()];
        vParts.copyInto(vResult);
        return vResult;
    }

    /**
     * Replaces every occurrence of pSearch. The string is returned unchanged if pSearch is null
     * or empty or pReplacement is null.
     */
    public static final String replace(final String pString, final String pSearch,
            final String pReplacement) {
        if (pString == null || pSearch == null || pSearch.length() == 0 || pReplacement == null) {
            return pString;
        }
        return pString.replace(pSearch, pReplacement);
    }

    public static final String trim(final String pString) {
        return pString == null ? null : pString.trim();
    }

    /**
     * @return the trimmed string, or "" for null
     */
    public static final String trimToEmpty(final String pString) {
        return pString == null ? "" : pString.trim();
    }

    /**
     * @return true if the string is null, empty or only whitespace
     */
    public static final boolean isBlank(final String pString) {
        return pString == null || pString.trim().length() == 0;
    }

    public static final boolean isNotBlank(final String pString) {
        return !isBlank(pString);
    }
}
