/*
 * Declares two native methods, getFingerPrint over audio bytes and cancelFingerPrint, whose bodies
 * are in native code.
 */
package com.sonyericsson.ia.comp.fingerprintservice.fpx;

public class FPXLib {
	public native int getFingerPrint(byte[] audioData, String fileName);

	public native void cancelFingerPrint();
}
