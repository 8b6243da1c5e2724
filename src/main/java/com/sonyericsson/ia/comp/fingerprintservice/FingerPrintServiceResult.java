/*
 * Lists the fingerprint outcomes. Each constant pairs a description, which toString returns, with
 * the numeric code the native library reports, and getServiceResult maps such a code back to its
 * constant.
 */
package com.sonyericsson.ia.comp.fingerprintservice;

/**
 * An enum which can be used to check whether fingerprint has been successfully
 * generated or not.
 */
public enum FingerPrintServiceResult {
    NO_ERROR("no error", 0), 
    ALLOCATION_FAILURE("allocation failure", 1),
    INVALID_PARAMETER("invalid parameter", 2), 
    FINGERPRINT_COMPUTED("fingerprint computed", 3),
    FINGERPRINT_NOT_AVAILABLE("fingerprint not available", 4),
    UNSUPPORTED_ALGORITHM("unsupported algorithm", 5), 
    UNSUPPORTED_VERSION("unsupported version", 6),
    INTERNAL_ERROR("internal error", 7), 
    NOT_IMPLEMENTED("not implemented", 8),
    INPUT_TOO_SOFT("input too soft", 9),
    CANCELED_BY_USER("Cancel by user", 10),;

    private String mDescription;
    private int mNativeCode;
    private FingerPrintServiceResult(String description, int nativeCode) {
        mDescription = description;
        mNativeCode = nativeCode;
    }

    /**
     * Used to check result.
     * 
     * @return Returns String representation of enum.
     */
    @Override
    public String toString() {
        return mDescription;
    }
    /**
     * Scans values() for the first constant whose native code equals err; for example, 9 yields
     * INPUT_TOO_SOFT, and a code that no constant has, such as -1, yields null.
     */
    public static FingerPrintServiceResult getServiceResult(int err) {
        FingerPrintServiceResult result = null;
        for (FingerPrintServiceResult _result : FingerPrintServiceResult.values()) {
            // The lookup compares the stored native code, not the ordinal, although here both run
            // from 0 to 10.
            if (_result.mNativeCode == err) {
                result = _result;
                break;
            }
        }

        return result;
    }
}
