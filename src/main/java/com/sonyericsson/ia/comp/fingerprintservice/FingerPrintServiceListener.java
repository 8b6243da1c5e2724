package com.sonyericsson.ia.comp.fingerprintservice;

/**
 * Used to receive callback from {@link FingerPrintService}.
 */
public interface FingerPrintServiceListener {
    /**
     * On a successful bind to {@link FingerPrintService} the
     * {@link IFingerPrintService} can be used to generate fingerprint.
     */
    public void onConnected();

    /**
     * Called when fingerprint generation has finished, with the result
     * {@link FingerPrintServiceResult}.
     * 
     * @param result
     *            Error status from {@link FingerPrintServiceResult}.
     */
    public void onFingerPrintFinished(FingerPrintServiceResult result);
}
