package com.sonyericsson.ia.comp.fingerprintservice;

/**
 * Used to generate fingerprint using audio data.
 */
public interface IFingerPrintService  {

    /**
     * Used to generate fingerprint.
     * 
     * @param fileName
     *            File name where Fingerprint will be written.
     * @param block
     *            Block of audio data used to generate fingerprint.
     * @param source
     *            Channel source audio data.
     * @return Returns the error when {@link FingerPrintServiceResult} failed to
     *         start recording data for given time.
     */
    public FingerPrintServiceResult generateFingerPrintService(String fileName, int block, int source);

    /**
     * Used to return path where fingerprint has been stored.
     * 
     * @return Returns String represent path where fingerprint has been stored.
     */
    public String getFingerPrintPath();

    /**
     * Used to terminate the generateFingerPrintService. The created file is
     * deleted.
     * 
     * @return Returns the result of the cancellation.
     */
    public FingerPrintServiceResult cancelService();
}
