/*
 * Converts between hexadecimal text and byte arrays. fromHex first passes its input through strip,
 * which lowercases it and drops every character that is not a hex digit, then pairs the remaining
 * digits into bytes, high nibble first. toHex works the other way, looking up each nibble of each
 * byte in one of two 16-entry digit tables chosen by the case flag. The tables are the only shared
 * state and are only read.
 */
package com.sonyericsson.mobile.utils;

/**
 * Static helper methods for hex conversion.
 */
public class Hex {
    /** Upper case output. */
    private static char[] upperCaseOutput = { '0', '1', '2', '3', '4', '5', '6', '7',
                                              '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    
    /** Lower case output. */
    private static char[] lowerCaseOutput = { '0', '1', '2', '3', '4', '5', '6', '7',
                                              '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * Private constructor.
     */
    private Hex() {
    }
    
    
    /**
     * Translates a HEXA string to a byte array.
     * 
     * @param pHexString String
     * @return Byte array, or null if the number of hex digits is odd
     */
    public static byte[] fromHex(final String pHexString) {
        byte[] bytes = null;
        // Separators and spaces are ignored, so "0A:Ff" becomes "0aff". Because of that, the
        // lowercase cases in the switches below are the only ones needed.
        String s = strip(pHexString);
        // An odd digit count returns null. An empty or all-separator input gives a zero-length
        // array.
        if (s.length() % 2 == 0) {
            bytes = new byte[s.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // The digit at even index i << 1 is the high nibble; for "7f" the '7' sets the
                // byte to 0x70.
                char c = s.charAt((i << 1) + 0);
                switch (c) {
                    case '0': bytes[i] = (byte) (0x00); break;
                    case '1': bytes[i] = (byte) (0x10); break;
                    case '2': bytes[i] = (byte) (0x20); break;
                    case '3': bytes[i] = (byte) (0x30); break;
                    case '4': bytes[i] = (byte) (0x40); break;
                    case '5': bytes[i] = (byte) (0x50); break;
                    case '6': bytes[i] = (byte) (0x60); break;
                    case '7': bytes[i] = (byte) (0x70); break;
                    case '8': bytes[i] = (byte) (0x80); break;
                    case '9': bytes[i] = (byte) (0x90); break;
                    case 'a': bytes[i] = (byte) (0xa0); break;
                    case 'b': bytes[i] = (byte) (0xb0); break;
                    case 'c': bytes[i] = (byte) (0xc0); break;
                    case 'd': bytes[i] = (byte) (0xd0); break;
                    case 'e': bytes[i] = (byte) (0xe0); break;
                    case 'f': bytes[i] = (byte) (0xf0); break;
                    // This case is not reached with stripped input, so every byte gets a high
                    // nibble.
                    default:
                }
                // The compound += narrows back to byte, so the sum wraps correctly: for "ff",
                // (byte) 0xf0 is -16, and adding 15 gives -1, which is 0xff.
                switch (s.charAt((i << 1) + 1)) {
                    case '0': bytes[i] += (byte) (0x00); break;
                    case '1': bytes[i] += (byte) (0x01); break;
                    case '2': bytes[i] += (byte) (0x02); break;
                    case '3': bytes[i] += (byte) (0x03); break;
                    case '4': bytes[i] += (byte) (0x04); break;
                    case '5': bytes[i] += (byte) (0x05); break;
                    case '6': bytes[i] += (byte) (0x06); break;
                    case '7': bytes[i] += (byte) (0x07); break;
                    case '8': bytes[i] += (byte) (0x08); break;
                    case '9': bytes[i] += (byte) (0x09); break;
                    case 'a': bytes[i] += (byte) (0x0a); break;
                    case 'b': bytes[i] += (byte) (0x0b); break;
                    case 'c': bytes[i] += (byte) (0x0c); break;
                    case 'd': bytes[i] += (byte) (0x0d); break;
                    case 'e': bytes[i] += (byte) (0x0e); break;
                    case 'f': bytes[i] += (byte) (0x0f); break;
                    default:
                }
            }
        }
        return bytes;
    }


    
    /**
     * Translates a byte array to a HEXA string.
     * 
     * @param pBytes Byte array
     * @param pUpperCase true for output a upper case string, else false for output lower case.
     * @return HEXA string
     */
    public static String toHex(final byte[] pBytes, final boolean pUpperCase) {
        String s;
        // A null array yields a null string, not an empty one.
        if (pBytes == null) {
            s = null;
        } else {
            char[] o;
            if (pUpperCase) {
                // The shared tables are indexed but never written, so the uppercase and lowercase
                // digits stay fixed.
                o = upperCaseOutput;
            } else  {
                o = lowerCaseOutput;
            }
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < pBytes.length; i++) {
                // The shift sign-extends negative bytes, so the mask keeps only the nibble: byte
                // -1 >> 4 is -1, and -1 & 0x0f is 15, giving 'F' or 'f'. Each byte emits two
                // characters, so the output is twice the input length.
                b.append(o[(pBytes[i] >> 4) & 0x0000000f]);
                b.append(o[(pBytes[i] >> 0) & 0x0000000f]);
            }
            s = b.toString();
        }
        return s;
    }



    /**
     * Cleanup a HEXA string.
     * 
     * @param pHexString String
     * @return Lower case string holding only the hex digits of the input
     */
    private static String strip(final String pHexString) {
        // Lowercasing before filtering lets uppercase digits pass the lowercase-only cases below.
        String s = pHexString.toLowerCase();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length();) {
            // The index advances inside charAt, so the loop header has no update clause.
            char c = s.charAt(i++);
            switch (c) {
                case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7':
                case '8': case '9': case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                    b.append(c);
                    break;
                default:
            }
        }
        return b.toString();
    }
}
