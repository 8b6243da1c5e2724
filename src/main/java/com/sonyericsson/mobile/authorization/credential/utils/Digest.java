package com.sonyericsson.mobile.authorization.credential.utils;

/**
 * 
 * Digest interface. Simple abstraction for an arbitrary hashing algorithm.
 */
public interface Digest {

    public void update(byte input);

    public void update(byte[] inputArray);

    public void update(byte[] inputArray, int offset, int length);

    public int getDigestLength();

    public void digest(byte[] outputBuffer);

    public void digest(byte[] outputBuffer, int offset);

    public void reset();
}
