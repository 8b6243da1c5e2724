package com.sonyericsson.trackid3.client.model.utils;

import com.sonyericsson.mobile.utils.Hex;

import java.security.MessageDigest;

/**
 * SHA-1 hashing of ids (IMEI, subscriber number) before they are sent.
 */
public class SHA1 {

    /**
     * Hashes a string. The result is lower case hex, so it can be put in a URL parameter or an
     * XML attribute as it is.
     *
     * @param input the string, hashed as UTF-8
     * @return the 40 hex digits of the SHA-1 hash, or null for a null input
     */
    public static String encode(final String input) {
        try {
            return Hex.toHex(MessageDigest.getInstance("SHA-1").digest(input.getBytes("UTF-8")),
                    false);
        } catch (Exception e) {
            // no input, or no SHA-1 on the platform
            return null;
        }
    }
}
