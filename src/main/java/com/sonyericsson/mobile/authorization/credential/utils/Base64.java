/*
 * A standard-alphabet Base64 codec, used by CredentialsImpl to encode the secret it extracts.
 * Encoding feeds bytes through a three-step cycle that emits four characters per three bytes. It
 * adds '=' padding for a short final group and a CRLF after each 54 input bytes except the last.
 * Decoding runs a four-step cycle over the characters, ignoring whitespace, treating '=' as
 * padding and rejecting anything outside the alphabet. Both methods are static and keep no state
 * beyond locals.
 */
package com.sonyericsson.mobile.authorization.credential.utils;

import java.io.ByteArrayOutputStream;

public class Base64 {
    /**
     * Position in the string is the 6-bit value: letters are 0 to 51, digits 52 to 61, then '+'
     * and '/'.
     */
    private static String map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encodeToString(byte[] buf, int off, int len) {
          int    b1 = 0;
          int    p = off;
          int    state = 0;
          // Initial capacity covers four characters per three bytes plus room for line breaks; the
          // buffer still grows if the estimate is short.
          StringBuffer sb = new StringBuffer (len*4/3+3+len*3/74+3); 
          int    linebreak = 0;
          while (p < off+len) {
            // state counts bytes within the current group, and b1 holds the leftover low bits of
            // the previous byte, pre-shifted for the next character. Masking after each shift
            // removes the sign bits of negative bytes. Example: "Ma" (77, 97) gives 'T' from 19
            // with b1=16, then 'W' from 6|16 with b1=4.
            switch (state) {
                case 0:
                        sb.append(map.charAt((buf[p] >> 2) & 0x3f)); 
                        b1 = (buf[p] << 4) & 0x30;
                        state++;
                        break;
                case 1:
                        sb.append(map.charAt(((buf[p] >> 4) & 0x0f) | b1)); 
                        b1 = (buf[p] << 2) & 0x3c;
                        state++;
                        break;
                case 2:
                        sb.append(map.charAt(((buf[p] >> 6) & 0x03) | b1)); 
                        sb.append(map.charAt(buf[p] & 0x3f)); 
                        state = 0;
                        break;
            }
            p++;
            linebreak++;
            // linebreak counts consumed bytes; 54 bytes are 72 characters, and no break is added
            // after the last byte.
            if (linebreak % 54 == 0 && (linebreak != len || state == 1)) {
                sb.append('\r');
                sb.append('\n');
            }
          }
          // Finishes a partial group: continuing "Ma", state 2 appends map[4]='E' and one '=',
          // giving "TWE=".
          if (state == 1) {
                sb.append(map.charAt(b1)); 
                sb.append('=');
                sb.append('=');
          } else
          if (state == 2) {
                sb.append(map.charAt(b1)); 
                sb.append('=');
          }
          return sb.toString();
    }
    
    /**
     * Uses the default charset for getBytes but the string's character count as the length, so the
     * input is expected to be plain ASCII.
     */
    public static byte[] decodeString(String str) {
        return decodeByteArray(str.getBytes(),0,str.length());
    }

    public static byte[] decodeByteArray(byte[] buf, int off, int len) {
          int    bits6 = 0;
          int    b1 = 0;
          int    p = off;
          int    state = 0;
          ByteArrayOutputStream os = new ByteArrayOutputStream(len);
          while (p < off+len) {
            // Bytes up to ' ' are skipped, covering CR, LF and spaces; non-ASCII bytes are
            // negative and are skipped too.
            while (p < off+len && (bits6=buf[p]) <= ' ')
                p++;
            if (p < off+len) {
                int    tmp;
                if (bits6 >= 'A' && bits6 <= 'Z') {
                        tmp = bits6-65;
                } else
                if (bits6 >= 'a' && bits6 <= 'z') {
                        tmp = bits6-97+26;
                } else
                if (bits6 >= '0' && bits6 <= '9') {
                        tmp = bits6-48+26+26;
                } else {
                    // '=' maps to 0 so padding can pass through the state machine; other
                    // characters outside the alphabet throw RuntimeException.
                    switch (bits6) {
                        case '=':
                                tmp = 0;
                                break;
                        case '+':
                                tmp = 62;
                                break;
                        case '/':
                                tmp = 63;
                                break;
                        default:
                                throw new RuntimeException("Illegal MIME character '"+(char)bits6+'\'');
                    }
                }
                // Each state adds six bits, and bytes are written in states 1, 2 and 3. Example:
                // for "TWE=", 'T' (19) sets b1=76. 'W' (22) writes 76|1=77 and sets b1=96. 'E' (4)
                // writes 96|1=97, and '=' writes nothing, yielding {77, 97}.
                switch (state) {
                        case 0:
                                b1 = (tmp << 2) & 0xfc;
                                state++;
                                break;
                        case 1:
                                os.write(((tmp >> 4) & 0x3) | b1);
                                b1 = (tmp << 4) & 0xf0;
                                state++;
                                break;
                        case 2:
                                // Padding writes nothing but still advances the state, so the next
                                // group starts in state 0.
                                if (bits6 != '=') {
                                    os.write(((tmp >> 2) & 0xf) | b1);
                                    b1 = (tmp << 6) & 0xc0;
                                }
                                state++;
                                break;
                        case 3:
                                if (bits6 != '=') {
                                    os.write((tmp & 0x3f) | b1);
                                }
                                state = 0;
                                break;
                        }
                p++;
            }
          }
          return os.toByteArray();
    }
}
