package com.sonyericsson.mobile.utils;

/**
 * Static helper methods for common usage of bytes.
 */
public class ByteUtils {
    
    /**
     * Convert unsigned int to long.
     * 
     * @param pBuf
     *            buffer with unsigned int stored big endian in a byte buffer.
     * @return corresponding long value.
     */
    public static final long unsignedIntToLong(final byte[] pBuf) {
        // Reads exactly pBuf[0] to pBuf[3], big endian. Masking with 0xFF stops sign extension, so
        // {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295 and the result is never negative.
        long res = 0;
        res <<= 8;
        res |= pBuf[0] & 0xFF;
        res <<= 8;
        res |= pBuf[1] & 0xFF;
        res <<= 8;
        res |= pBuf[2] & 0xFF;
        res <<= 8;
        res |= pBuf[3] & 0xFF;
        return res;
    }
    
    /**
     * Convert unsigned short to int.
     * 
     * @param pBuf
     *            buffer with unsigned short stored big endian in a byte buffer.
     * @return corresponding int value.
     */
    public static final int unsignedShortToInt(final byte[] pBuf) {
        // Uses the same scheme for two bytes, so {0x01, 0x02} gives 258.
        int res = 0;
        res <<= 8;
        res |= pBuf[0] & 0xFF;
        res <<= 8;
        res |= pBuf[1] & 0xFF;
        return res;
    }
}
