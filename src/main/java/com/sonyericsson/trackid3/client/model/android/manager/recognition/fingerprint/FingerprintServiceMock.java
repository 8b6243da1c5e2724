/*
 * Stands in for the real service without binding to anything. fingerprint() sleeps for the
 * recording time, then returns the bytes of the classpath resource /fingerprint.xml. cancel() does
 * nothing, so a cancelled call still sleeps out its full time.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FingerprintServiceMock implements FingerprintService {

    private static final String FINGERPRINT_FILE_NAME = "/fingerprint.xml";
    private static final String LOG_TAG = "FingerprintServiceMock";

    @Override
    public byte[] fingerprint(int recordingTime) {
        // Sleeping recordingTime milliseconds imitates the capture delay; for example, 6500 makes
        // the call take about 6.5 s. An interrupt cuts the sleep short, but the resource is still
        // read.
        try {
            Thread.sleep(recordingTime);
        } catch (InterruptedException e) {
            log("The sleep was interrupted.\n" + e.getMessage());
        }
        return readFingerprint();
    }

    @Override
    public void cancel() {
        // No action.
    }

    /**
     * Reads a stored fingerprint from the resources in to byte array.
     *
     * @return the byte array
     */
    private byte[] readFingerprint() {
        // The leading slash makes getResourceAsStream look the name up from the classpath root
        // rather than from this class's package.
        InputStream fingerprintStream = getClass().getResourceAsStream(FINGERPRINT_FILE_NAME);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int readByte;
        byte[] data = null;
        try {
            while ((readByte = fingerprintStream.read()) != -1) {
                byteArrayOutputStream.write(readByte);
            }
            byteArrayOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            log("Unable to read the mocked fingerprint file.\n" + e.getMessage());
        } finally {
            try {
                byteArrayOutputStream.close();
                fingerprintStream.close();
            } catch (IOException e) {
                log("Unable to close the stream of the mocked fingerprint.\n" + e.getMessage());
            }
        }
        return data;
    }

    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }
}
