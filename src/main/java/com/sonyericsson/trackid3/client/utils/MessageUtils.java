package com.sonyericsson.trackid3.client.utils;

import android.os.Message;

import com.sonyericsson.mobile.utils.StringUtils;

/**
 * Class that should be used to get the different inner classes for different types of Messages.
 */
public class MessageUtils {

    /**
     * Creates a {@link Message} carrying a type and a parameter object.
     *
     * @param arg1 int - accessible for the UI thread to get type of message that arrived.
     * @param param Object - accessible for the UI thread to get further parameter for the message.
     * @return Message - the created message.
     */
    public static Message getMessage(final int arg1, final Object param) {
        // arg1 carries the message type and obj the parameter, which may be null.
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.obj = param;
        return msg;
    }

    /**
     * Creates a {@link Message} carrying only a type.
     *
     * @param arg1 int - accessible for the UI thread to get type of message that arrived.
     * @return Message - the created message.
     */
    public static Message getMessage(final int arg1) {
        // obj is left null.
        Message msg = new Message();
        msg.arg1 = arg1;
        return msg;
    }

    /**
     * Removes the trademark if it finds it within the string
     *
     * @param str String, the string to be formatted
     * @return newStr String, the string formatted or null if str is null or blank or it can't find
     * the trademark
     */
    public static String removeTrademark(String str) {
        // Returns null, not the input, when there is no trademark, so callers need their own
        // fallback.
        String newStr = null;
        // U+2122 trade mark sign; every occurrence is removed, e.g. "Foo™ Bar™" becomes "Foo Bar".
        final String tradeMark = "" + '\u2122';

        if (StringUtils.isNotBlank(str) && str.contains(tradeMark)) {
            newStr = str.replace(tradeMark, "");
        }

        return newStr;
    }
}
