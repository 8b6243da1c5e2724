/*
 * Reads an entire stream as UTF-8 text into a String, returning null on I/O failure.
 */
package com.sonyericsson.mobile.authorization.credential.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utf8Utils {
    
    public static String encode(InputStream is) {
        String s = null;
        try {
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = reader.read())>=0) {
                sb.append((char)c);
            }
            s = sb.toString();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return s;
    }

}
