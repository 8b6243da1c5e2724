/*
 * Converts between Zulu date strings and millisecond timestamps through DateUtils, using -1 and
 * null to mark missing values.
 */
package com.sonyericsson.trackid3.client.model.utils;

import com.sonyericsson.mobile.utils.DateUtils;

import java.util.Date;

/**
 * Parses and formats feed dates using DateUtils
 *
 */
public class FeedDateParser {

    public static long parseDate(String date) {
        long timeStamp = -1;
        if (date != null) {
            timeStamp = DateUtils.formatZuluToTime(date);
            // Drops the milliseconds, so 1234567 becomes 1234000 and stamps compare to the whole
            // second.
            timeStamp /= 1000;
            timeStamp *= 1000;
        }
        return timeStamp;
    }
    
    public static String formatDate(long timeStamp) {
        String date = null;
        // Negative stamps, including the -1 from parseDate, format to null.
        if (timeStamp >= 0) {
            date = DateUtils.formatTimeToZulu(new Date(timeStamp));
        }
        return date;
    }

}
