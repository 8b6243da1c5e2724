/*
 * Converts between bytes and Base64 text in the standard alphabet. encodeToString walks the input
 * through a three-state cycle, emitting four characters per three bytes, padding a short final
 * group with '=' and inserting CRLF after every 54 input bytes. decodeByteArray reverses this with
 * a four-state cycle that skips whitespace and control bytes and writes nothing for '=' padding.
 * The methods share only the alphabet string and keep no state between calls.
 */
package com.sonyericsson.mobile.authorization.authentication.utils;

import java.io.ByteArrayOutputStream;

public class Base64 {
    /**
     * Index i holds the character for 6-bit value i, from 'A' for 0 to '/' for 63.
     */
    private static String map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static String encodeToString(byte[] buf, int off, int len) {
        // b1 carries the low bits of the previous byte, already shifted into place for the next
        // output character.
        int b1 = 0;
        int p = off;
        int state = 0;
        StringBuffer sb = new StringBuffer(((len * 4) / 3) + 3 + ((len * 3) / 74) + 3);
        int linebreak = 0;
        while (p < (off + len)) {
            // Each state consumes one byte, and the mask after each shift discards sign extension
            // from negative bytes. Example: "Man" (77, 97, 110) gives 19 'T', then 6|16=22 'W',
            // then 1|4=5 'F' and 46 'u', so "TWFu".
            switch (state) {
                case 0:
                    sb.append(map.charAt((buf[p] >> 2) & 0x3f));
                    b1 = (buf[p] << 4) & 0x30;
                    state++;
                    break;
                case 1:
                    sb.append(map.charAt((buf[p] >> 4) & 0xf | b1));
                    b1 = (buf[p] << 2) & 0x3c;
                    state++;
                    break;
                case 2:
                    sb.append(map.charAt((buf[p] >> 6) & 3 | b1));
                    sb.append(map.charAt(buf[p] & 0x3f));
                    state = 0;
                    break;
                default:
                    break;
            }
            p++;
            linebreak++;
            // 54 input bytes make 72 characters, and because 54 is a multiple of three every break
            // falls between complete groups; no break follows the final byte.
            if ((linebreak % 54 == 0) && ((linebreak != len) || (state == 1))) {
                sb.append('\r');
                sb.append('\n');
            }
        }
        // One leftover byte yields two characters plus "==", two leftover bytes yield three plus
        // "="; for example "M" encodes to "TQ==".
        if (state == 1) {
            sb.append(map.charAt(b1));
            sb.append('=');
            sb.append('=');
        } else {
            if (state == 2) {
                sb.append(map.charAt(b1));
                sb.append('=');
            }
        }
        return sb.toString();
    }

    /**
     * Decodes the default-charset bytes of str but passes its character count as the length, which
     * equals the byte count only when each character encodes to one byte.
     */
    public static byte[] decodeString(String str) {
        return decodeByteArray(str.getBytes(), 0, str.length());
    }

    public static byte[] decodeByteArray(byte[] buf, int off, int len) {
        int bits6 = 0;
        int b1 = 0;
        int p = off;
        int state = 0;
        // Output is at most three quarters of the input length, so this initial capacity is
        // enough.
        ByteArrayOutputStream os = new ByteArrayOutputStream(len);
        while (p < (off + len)) {
            // Skips spaces, CR, LF and other bytes up to 32; bytes above 127 are negative as Java
            // bytes, so they are skipped as well.
            while ((p < (off + len)) && ((bits6 = buf[p]) <= 32)) {
                p++;
            }
            if (p < (off + len)) {
                int tmp;
                if ((bits6 >= 'A') && (bits6 <= 'Z')) {
                    tmp = bits6 - 65;
                } else if ((bits6 >= 'a') && (bits6 <= 'z')) {
                    tmp = (bits6 - 97) + 26;
                } else if ((bits6 >= '0') && (bits6 <= '9')) {
                    tmp = (bits6 - 48) + 52;
                } else {
                    // '+' is 62, '/' is 63 and '=' counts as 0; any other byte throws.
                    switch (bits6) {
                        case 43:
                            tmp = 62;
                            break;
                        case 61:
                            tmp = 0;
                            break;
                        case 47:
                            tmp = 63;
                            break;
                        default:
                            throw new RuntimeException("Illegal MIME character '" + ((char) bits6) + '\'');
                    }
                }
                // Four characters rebuild three bytes: state 0 keeps six bits, and states 1 to 3
                // each complete one byte. Example: "TQ==" gives 19<<2=76, then 76|1=77 ('M'), and
                // both '=' write nothing.
                switch (state) {
                    case 0:
                        b1 = (tmp << 2) & 0xfc;
                        state++;
                        break;
                    case 1:
                        os.write((tmp >> 4) & 3 | b1);
                        b1 = (tmp << 4) & 0xf0;
                        state++;
                        break;
                    case 2:
                        // A '=' here marks padding, so no byte is written, but the state still
                        // advances to keep the group aligned.
                        if (bits6 != 61) {
                            os.write((tmp >> 2) & 0xf | b1);
                            b1 = (tmp << 6) & 0xc0;
                        }
                        state++;
                        break;
                    case 3:
                        if (bits6 != 61) {
                            os.write((tmp & 0x3f) | b1);
                        }
                        state = 0;
                        break;
                    default:
                        break;
                }
                p++;
            }
        }
        return os.toByteArray();
    }
}
