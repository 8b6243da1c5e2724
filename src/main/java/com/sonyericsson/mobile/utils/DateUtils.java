package com.sonyericsson.mobile.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helper methods for date formatting.
 */
public class DateUtils {
    /**
     * Format date as YYYYMMDD.
     * 
     * @param pDate
     *            Date to format
     * @return string with formatted date
     */
    public static final String formatDate(final long pDate) {
        // Uses the device's default time zone, so the same instant can format to a different day
        // on another device. Only formatTimeToZulu pins GMT.
        StringBuffer vBuf = new StringBuffer();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pDate));
        
        // Date
        vBuf.append(calendar.get(Calendar.YEAR));
        // Calendar months are zero based, so index 2 is appended as "03".
        int m = calendar.get(Calendar.MONTH) + 1;
        
        if (m < 10) {
            vBuf.append("0" + m);
        } else {
            vBuf.append(m);
        }
        
        // A single digit day is zero padded, which keeps the string eight characters long for a
        // four digit year.
        int dom = calendar.get(Calendar.DATE);
        if (dom < 10) {
            vBuf.append("0" + dom);
        } else {
            vBuf.append(dom);
        }
        return vBuf.toString();
    }
    
    /**
     * Format date and time as YYYYMMDD HH:MM:SS.
     * 
     * @param pDate
     *            Date to format
     * @return string with formatted date and time
     */
    public static final String formatDateTime(final long pDate) {
        // The date part is taken from formatDate, which builds its own Calendar from the same
        // instant in the same default zone, so both halves describe one moment. Minutes and
        // seconds are padded, so 7 becomes "07".
        StringBuffer vBuf = new StringBuffer();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pDate));
        
        // Date
        vBuf.append(formatDate(pDate));
        vBuf.append(" ");
        
        // Time
        vBuf.append(calendar.get(Calendar.HOUR_OF_DAY) + ":");
        
        int min = calendar.get(Calendar.MINUTE);
        if (min < 10) {
            vBuf.append("0" + min + ":");
        } else {
            vBuf.append(min + ":");
        }
        
        int sec = calendar.get(Calendar.SECOND);
        if (sec < 10) {
            vBuf.append("0" + sec);
        } else {
            vBuf.append(sec);
        }
        
        return vBuf.toString();
    }
    
    /**
     * Format date as YYYY-MM-DD.
     * 
     * @param pDate
     *            Date to format
     * @return string with formatted date
     */
    public static final String formatDateWithSeparators(final long pDate) {
        // Has the same fields as formatDate with '-' between them. Month and day are padded to two
        // digits.
        StringBuffer vBuf = new StringBuffer();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pDate));
        
        // Date
        vBuf.append(calendar.get(Calendar.YEAR) + "-");
        int m = calendar.get(Calendar.MONTH) + 1;
        
        if (m < 10) {
            vBuf.append("0" + m + "-");
        } else {
            vBuf.append(m + "-");
        }
        
        int dom = calendar.get(Calendar.DATE);
        if (dom < 10) {
            vBuf.append("0" + dom);
        } else {
            vBuf.append(dom);
        }
        return vBuf.toString();
    }
    
    /**
     * Format date and time as YYYY-MM-DD HH:MM.
     * 
     * @param pDate
     *            Date to format
     * @return string with formatted date and time (without seconds)
     */
    public static final String formatDateWithSeparatorsTimeWithoutSeconds(final long pDate) {
        // Hour and minute are both padded here, so hour 9 and minute 5 give "09:05". The date part
        // comes from formatDateWithSeparators.
        StringBuffer vBuf = new StringBuffer();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pDate));
        
        // Date
        vBuf.append(formatDateWithSeparators(pDate));
        vBuf.append(" ");
        
        // Hrs:Mins
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            vBuf.append("0" + hour + ":");
        } else {
            vBuf.append(hour + ":");
        }
        
        int min = calendar.get(Calendar.MINUTE);
        if (min < 10) {
            vBuf.append("0" + min);
        } else {
            vBuf.append(min);
        }
        
        return vBuf.toString();
    }
    
    /**
     * Format time as HH:MM:SS.
     * 
     * @param pDate
     *            Date to format
     * @return string with formatted time
     */
    public static final String formatTime(final long pDate) {
        // Gives the time only, in the default zone, with minutes and seconds padded to two digits.
        StringBuffer vBuf = new StringBuffer();
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(pDate));
        
        // Time
        vBuf.append(calendar.get(Calendar.HOUR_OF_DAY) + ":");
        
        int min = calendar.get(Calendar.MINUTE);
        if (min < 10) {
            vBuf.append("0" + min + ":");
        } else {
            vBuf.append(min + ":");
        }
        
        int sec = calendar.get(Calendar.SECOND);
        if (sec < 10) {
            vBuf.append("0" + sec);
        } else {
            vBuf.append(sec);
        }
        
        return vBuf.toString();
    }
    
    /**
     * Format Date to Zulu.
     * 
     * @param pDate
     *            Date to format
     * @return string with Zulu formatted date, YYYY-MM-DDTHH:MM:SSZ
     */
    public static final String formatTimeToZulu(final Date pDate) {
        StringBuffer vBuf = new StringBuffer();
        
        // A GMT calendar keeps the trailing "Z" true whatever the device zone is. Every field, the
        // date included, is read from it.
        Calendar vCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        vCalendar.setTime(pDate);
        
        // Date, taken from the GMT calendar as well
        vBuf.append(vCalendar.get(Calendar.YEAR) + "-");
        // Shifts the zero based month to 1..12 and pads it.
        int vMonth = vCalendar.get(Calendar.MONTH) + 1;
        vBuf.append((vMonth < 10 ? "0" : "") + vMonth + "-");
        int vDay = vCalendar.get(Calendar.DATE);
        vBuf.append((vDay < 10 ? "0" : "") + vDay);
        vBuf.append("T");
        
        // Time
        int vHours = vCalendar.get(Calendar.HOUR_OF_DAY);
        if (vHours < 10) {
            vBuf.append("0" + vHours + ":");
        } else {
            vBuf.append(vHours + ":");
        }
        
        int vMinutes = vCalendar.get(Calendar.MINUTE);
        if (vMinutes < 10) {
            vBuf.append("0" + vMinutes + ":");
        } else {
            vBuf.append(vMinutes + ":");
        }
        
        int vSeconds = vCalendar.get(Calendar.SECOND);
        if (vSeconds < 10) {
            vBuf.append("0" + vSeconds);
        } else {
            vBuf.append(vSeconds);
        }
        
        // Zulu
        vBuf.append("Z");
        
        return vBuf.toString();
    }
    
    /**
     * Returns a long representing the date-time in zulu format.
     * 
     * @param pZuluTime
     *            Input string to parse. It should have the form:
     *            YYYY-MM-DDTHH:MM:SSZ
     * @return Long representing the date-time, -1 if the input couldn't be parsed with expected pattern.
     */
    public static long formatZuluToTime(final String pZuluTime) {
        // Returns -1 when the text does not split into one date part and one time part of three
        // fields each.
        long time = -1;
        String[] dateAndTime = StringUtils.split(pZuluTime, "T"); // [0] Date, [1] Time
        
        if (dateAndTime.length != 2) {
            return time;
        }
        String[] dateSection = StringUtils.split(dateAndTime[0], "-"); // [0] Year, [1] Month, [2] Day.
        String[] timeSection = StringUtils.split(dateAndTime[1], ":"); // [0] Hour, [1] Minute, [2] Second.
        if (dateSection.length == 3 && timeSection.length == 3) {
            // Fields are parsed with Integer.parseInt, so a non numeric field throws
            // NumberFormatException instead of returning -1.
            int year = Integer.parseInt(dateSection[0]);
            int month = Integer.parseInt(dateSection[1]);
            // Calendar months are zero based. A month of 0 is left as 0 rather than becoming -1.
            if (month > 0) {
                month--;
            }
            int day = Integer.parseInt(dateSection[2]);
            int hour = Integer.parseInt(timeSection[0]);
            int minute = Integer.parseInt(timeSection[1]);
            String second = timeSection[2];
            // Keeps only the first two characters, dropping the trailing "Z" and any fraction, so
            // "07.5Z" gives "07". A seconds field shorter than two characters throws
            // StringIndexOutOfBoundsException.
            second = second.substring(0, 2);
            int secondInt = Integer.parseInt(second);
            
            // Fields are set in GMT, so the result is epoch milliseconds for the UTC time given.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, secondInt);
            cal.set(Calendar.MILLISECOND, 0);
            time = cal.getTime().getTime();
        }
        
        return time;
    }
}
