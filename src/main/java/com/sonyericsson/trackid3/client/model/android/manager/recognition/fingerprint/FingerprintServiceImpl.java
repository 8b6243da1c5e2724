/*
 * Produces an audio fingerprint by binding to the external fingerprint service and turning its
 * asynchronous callbacks into one blocking call. fingerprint() registers this object as the
 * connection's listener, picks a block count from the recording time, binds, and waits on its own
 * monitor. onConnected() then asks the service to write the fingerprint to fingerprintPath, and
 * onFingerPrintFinished() records the outcome and notifies the waiting thread, which reads the
 * file, unbinds and returns the bytes. The monitor, fingerprintPath, nrOfBlocks and
 * fingerprintSucceeded are shared between the calling thread and the callbacks.
 */
package com.sonyericsson.trackid3.client.model.android.manager.recognition.fingerprint;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintService;
import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceConnection;
import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceListener;
import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceResult;
import com.sonyericsson.ia.comp.fingerprintservice.IFingerPrintService;
import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FingerprintServiceImpl implements FingerprintService, FingerPrintServiceListener {

    private static final String FINGERPRINT_FILE_NAME = "fingerprint.txt";
    private static final String LOG_TAG = "FingerprintServiceImpl";
    private Context context;
    /**
     * Starts as the files-dir path built in the constructor and is replaced by the path the
     * service reports on success, so later calls ask the service to write to that reported path.
     */
    private String fingerprintPath;
    private int nrOfBlocks = 1;
    private boolean fingerprintSucceeded;
    private final FingerPrintServiceConnection connection = new FingerPrintServiceConnection();

    public FingerprintServiceImpl(Context context) {
        this.context = context;
        // Getting the path
        String absolutePath = context.getApplicationContext()
                .getFilesDir().getAbsolutePath();
        // The separator is added only when missing, so the file name never runs into the directory
        // name: .../files becomes .../files/fingerprint.txt.
        if (!absolutePath.endsWith("/")) {
            absolutePath += "/";
        }
        fingerprintPath = absolutePath + FINGERPRINT_FILE_NAME;
        log("Fingerprint will be saved in " + fingerprintPath);
        createAppFolderIfNotThere();
    }

    @Override
    public synchronized byte[] fingerprint(int recordingTime) {
        connection.listen(this);
        setNumberOfBlocks(recordingTime);
        // Reset on each call, so a success from an earlier call cannot make this call read a stale
        // file.
        fingerprintSucceeded = false;

        // Connecting to the service
        Intent fingerPrintService = new Intent(context, FingerPrintService.class);
        // The bind result is kept so that unbindService is only called later for a connection that
        // was actually bound.
        boolean succeed = context.bindService(fingerPrintService, connection, Context.BIND_AUTO_CREATE);
        if (succeed) {
            log("The fingerprint service is binded.");
        }

        // Executing
        long before = 0;
        // The method holds this object's lock until wait() releases it, and
        // onFingerPrintFinished() synchronizes on the same object, so the finish notification
        // cannot be sent before this thread is waiting; while it waits, the synchronized cancel()
        // can also run.
        try {
            log("Stopping the fingerprint thread.");
            before = System.currentTimeMillis();
            // Block until onFingerPrintFinished() notifies this thread.
            this.wait();
        } catch (InterruptedException e) {
            log("The fingerprint thread was interrupted.\n" + e.getMessage());
        }
        // An interrupt also ends the wait; the result then depends only on whether the finish
        // callback had already set fingerprintSucceeded.
        long now = System.currentTimeMillis();
        log("Fingerprinter processed for " + (now - before) + " ms");
        // The file is read only when the service reported NO_ERROR for this call, and before the
        // unbind, which lets the service delete it.
        byte[] data = fingerprintSucceeded ? readFingerprint() : null;
        if (succeed) {
            context.unbindService(connection);
        }
        return data;
    }

    @Override
    public synchronized void cancel() {
        log("cancel()");
        if (connection != null) {
            // If no service is available yet, nothing is cancelled and a fingerprint() call that
            // is waiting keeps waiting.
            IFingerPrintService fingerPrintService = connection.getService();
            if (fingerPrintService != null) {
                fingerPrintService.cancelService();
            }
        }
    }

    private void setNumberOfBlocks(int recordingTime) {
        // Recording times map to blocks in 3000 ms steps starting at 3500 ms: 3500→1, 6500→2,
        // 9500→3, 12500→4; any other value, such as 5000, gives 1 block.
        switch (recordingTime) {
            case 3500:
                nrOfBlocks = 1;
                break;
            case 6500:
                nrOfBlocks = 2;
                break;
            case 9500:
                nrOfBlocks = 3;
                break;
            case 12500:
                nrOfBlocks = 4;
                break;
            default:
                nrOfBlocks = 1;
                break;
        }
        log("Fingerprinting " + nrOfBlocks + " block(s).");
    }

    /**
     * Reads the fingerprint from the storage in to byte array.
     *
     * @return the byte array
     */
    private byte[] readFingerprint() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int readByte;
        byte[] data = null;
        InputStream inputStream = null;
        try {
            if (fingerprintPath != null) {
                inputStream = new FileInputStream(fingerprintPath);
            } else {
                throw new FileNotFoundException("The fingerprint path is null.");
            }
            // Copies the file into memory one byte at a time; a missing file or a null path ends
            // in the catch block and yields null.
            while ((readByte = inputStream.read()) != -1) {
                byteArrayOutputStream.write(readByte);
            }
            byteArrayOutputStream.flush();
            data = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            log("Unable to read the fingerprint file.\n" + e.getMessage());
        } finally {
            try {
                byteArrayOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log("Unable to close the stream of the fingerprint file.\n" + e.getMessage());
            }
        }
        return data;
    }

    /* ******************************************************************************************
     * Fingerprint listener methods
     * ******************************************************************************************
     */
    @Override
    public void onConnected() {
        log("onConnected() : will try to generate fingerprint to " + fingerprintPath);
        connection.getService().generateFingerPrintService(fingerprintPath, nrOfBlocks, 1);
    }

    @Override
    public synchronized void onFingerPrintFinished(FingerPrintServiceResult result) {
        log("onFingerPrintFinished()");
        if (result == FingerPrintServiceResult.NO_ERROR) {
            // Get the path reported by the service
            fingerprintPath = connection.getService().getFingerPrintPath();
            fingerprintSucceeded = true;
            log("fingerprint path: " + fingerprintPath);
        } else {
            log("FingerPrintServiceResult = " + result);
        }
        log("Notifying the fingerprint thread.");
        // The waiting thread in fingerprint() is woken for every result, errors included, so it is
        // released on failed runs too.
        this.notify();
    }

    protected void log(String msg) {
        ModelImpl.log(LOG_TAG, msg);
    }

    /**
     * Returns true when the app's files directory already exists or mkdir creates it, and false
     * only when creation fails.
     */
    private boolean createAppFolderIfNotThere() {
        boolean success = true;
        File appTempFolder = new File(context.getApplicationContext()
                .getFilesDir().getAbsolutePath());
        log("Checking if we have an application temp folder : "
                + appTempFolder.getAbsolutePath());
        if (!appTempFolder.exists()) {
            log("Application temp folder " + appTempFolder.getAbsolutePath() +
                    " does not exist. Trying to create it.");
            boolean createSuccess = appTempFolder.mkdir();
            if (createSuccess) {
                log("Created application temp folder");
            } else {
                log("Failed to created the application temp folder!");
                success = false;
            }
        } else {
            log("Folder is already there..");
        }
        return success;
    }
}
