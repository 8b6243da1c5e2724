/*
 * Runs as a bound service in the client's own process. It records a stretch of microphone audio on
 * a worker thread, hands the audio to the native FPXLib to write a fingerprint file, and reports
 * the outcome to a FingerPrintServiceListener. A client binds, registers its listener through
 * setClient, and calls generateFingerPrintService, which checks the request, stores the file name,
 * block count and source, and starts mRecord. The volatile mCurrentState is shared between that
 * worker and cancelService: setting it to canceled ends the recording loop and turns the final
 * result into CANCELED_BY_USER.
 */
package com.sonyericsson.ia.comp.fingerprintservice;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.ia.comp.fingerprintservice.fpx.FPXLib;

import java.io.File;

/**
 * Extends from Service, records audio from the microphone and writes a
 * fingerprint of it to a file.
 */
public class FingerPrintService extends Service implements IFingerPrintService {

    /////////////////DEBUG/////////////////////////

    public static final boolean SHOULD_LOG = false;

    /**
     * Writes to logcat only when shouldLog is true; every call passes SHOULD_LOG, which is false,
     * so nothing is logged.
     */
    private void Log(String msg, boolean shouldLog) {
        if (shouldLog) {
            Log.i("FingerPrintService", msg);
        }
    }

    /////////////////DEBUG/////////////////////////

    private static final int FIRST_FINGERPRINT_DURATION_FACTOR = 7;
    /**
     * Recording length is counted in reads of 8000 bytes: 7 reads for the first block and 6 for
     * each further block.
     */
    private static final int FINGERPRINT_DURATION_FACTOR = 6;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING_AUDIO = 1;
    private static final int STATE_GENERATING_FINGERPRINT = 2;
    private static final int STATE_CANCELED_BY_USER = 3;
    private static final int MAX_NUMBER_OF_BLOCKS = 5;
    /**
     * At 8000 samples a second in 16-bit mono, audio arrives at 16000 bytes a second, so each
     * 8000-byte read covers half a second.
     */
    private static final int SAMPLE_RATE = 8000;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Volatile because cancelService writes it on the caller's thread while the worker reads it in
     * the recording loop and after fingerprinting.
     */
    private volatile int mCurrentState;
    private volatile String mFingerPrintFilename;
    private int mBlock;
    private int mSource;
    private FingerPrintServiceListener mListener;
    private FingerPrintServiceResult result = FingerPrintServiceResult.NO_ERROR;

    private FPXLib mLib;

    /**
     * Class for clients to access. Because we know this service always runs in
     * the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends FingerPrintServiceBinder {
        /**
         * @return Returns the instance of {@link IFingerPrintService} that can
         *         be used to; generate Fingerprint.
         */
        @Override
        public IFingerPrintService getService() {
            return FingerPrintService.this;
        }

    }
    /*
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log("FingerPrintService.onBind", SHOULD_LOG);
        mCurrentState = STATE_IDLE;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log("FingerPrintService.onDestroy", SHOULD_LOG);
        // Unbinding removes any fingerprint file still present and forgets its path, after which
        // getFingerPrintPath returns null.
        if (mFingerPrintFilename != null) {
            File file = new File(mFingerPrintFilename);
            if (file.exists()) {
                file.delete();
                mFingerPrintFilename = null;
            }
        }
        return super.onUnbind(intent);
    }

    public void setClient(FingerPrintServiceListener listener) {
        mListener = listener;
    }

    /*
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log("FingerPrintService.onDestroy", SHOULD_LOG);
        super.onDestroy();
    }

    /**
     * 
     * Used to generate Fingerprint.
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
    @Override
    public FingerPrintServiceResult generateFingerPrintService(String fileName, int block,
            int source) {
        Log("FingerPrintService.generateFingerPrintService", SHOULD_LOG);
        // Accepts only a non-null file name, a block count from 1 to MAX_NUMBER_OF_BLOCKS and the
        // microphone as source. Anything else returns INVALID_PARAMETER without starting a thread.
        if (fileName != null && ((block >= 1) && (block <= MAX_NUMBER_OF_BLOCKS)) && source == MediaRecorder.AudioSource.MIC) {
            mFingerPrintFilename = fileName;
            // The state must be set before the thread starts, because the recording loop runs only
            // while it equals STATE_RECORDING_AUDIO.
            mCurrentState = STATE_RECORDING_AUDIO;
            mBlock = block;
            mSource = source;
            result = FingerPrintServiceResult.NO_ERROR;
            Thread thr = new Thread(null, mRecord, "IFingerPrintService.TAG");
            thr.start();

        } else {
            result = FingerPrintServiceResult.INVALID_PARAMETER;
            Log("FingerPrintService.generateFingerPrintService Invalid Parameter " + fileName + " block " + block + " source " + source, SHOULD_LOG);
        }
        // NO_ERROR here only means recording has begun; the final outcome arrives later through
        // onFingerPrintFinished.
        return result;
    }

    Runnable mRecord = new Runnable() {
        @Override
        public void run() {
            byte[] bytes = null;
            // Takes a local copy because cancelService and onUnbind may set the field to null
            // while this thread runs.
            String fileName = mFingerPrintFilename;
            try
            {
               Log("System.loadLibrary", SHOULD_LOG);
               // A load failure is caught below, and the listener is then notified with
               // INTERNAL_ERROR.
               System.loadLibrary("fingerprintservice");
           
               bytes = recordAudio();
               // A cancel during recording ends the read loop early, and this check reports the
               // cancel instead of fingerprinting partial audio.
               if (mCurrentState != STATE_RECORDING_AUDIO) {
                   result = FingerPrintServiceResult.CANCELED_BY_USER;
               } else {
                   if (bytes == null) {
                       result = FingerPrintServiceResult.INTERNAL_ERROR;
                   } else {
                       mLib = new FPXLib();
                       Log("Calling getFingerPrint lib", SHOULD_LOG);
                       mCurrentState = STATE_GENERATING_FINGERPRINT;
                       int err = mLib.getFingerPrint(bytes, fileName);
                       // Catches a cancel that arrived while the native call was running;
                       // cancelService also asks the library to stop.
                       if (mCurrentState == STATE_CANCELED_BY_USER) {
                           result = FingerPrintServiceResult.CANCELED_BY_USER;
                       }
                       else {
                           result = FingerPrintServiceResult.getServiceResult(err);
                       }
                       mCurrentState = STATE_IDLE;
                   }
               }
            }
           
            catch (UnsatisfiedLinkError e)
            {
                    Log("Problem loading Gracenote FPX SDK native library.", SHOULD_LOG);
                    result = FingerPrintServiceResult.INTERNAL_ERROR;
            }

            Log("GetFingerPrint <result>..." + result.toString(), SHOULD_LOG);
            // The listener is called on the worker thread on every path, including a failed
            // library load.
            mListener.onFingerPrintFinished(result);
        }
    };

    /**
     * 
     * Used to return path where fingerprint has been stored.
     * 
     * @return Returns String represent path where fingerprint has been stored.
     */
    @Override
    public String getFingerPrintPath() {
        // The path is returned whenever result is NO_ERROR, which includes the time while
        // recording is still running, because generateFingerPrintService sets NO_ERROR before
        // starting the thread.
        return (result == FingerPrintServiceResult.NO_ERROR ? mFingerPrintFilename : null);
    }

    private byte[] recordAudio() {
        Log("recordAudio", SHOULD_LOG);
        AudioRecord rec = null;
        int bytesread = 0;
        int bufferread = 0;
        // Bytes read per iteration, also used as the recorder buffer size
        int size = 8000;
        byte[] byteData = null;
        try {
            rec = new AudioRecord(mSource, SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            Log("\n Recording ...", SHOULD_LOG);
            rec.startRecording();

            int numInteration = FIRST_FINGERPRINT_DURATION_FACTOR;
            if (mBlock > 1) {
                // For example, block 1 gives 7 reads, which is 56000 bytes or 3.5 seconds; block 5
                // gives 7 + 4 × 6 = 31 reads, which is 248000 bytes or 15.5 seconds.
                numInteration += (mBlock - 1) * FINGERPRINT_DURATION_FACTOR;
            }
            int j = 0;

            // The buffer holds exactly numInteration full reads, so the offset advanced by
            // successful reads never passes its end.
            byteData = new byte[size * numInteration];
            while (j < numInteration && mCurrentState == STATE_RECORDING_AUDIO) {
                j++;
                // Fill buffer
                bufferread = rec.read(byteData, bytesread, size);
                // A zero or negative return adds nothing to the offset, but the iteration still
                // counts toward the total.
                if (bufferread > 0) {
                    bytesread += bufferread;
                }
            }
            rec.stop();
        } catch (Exception e) {
            Log("Error while starting/stopping the recording!", SHOULD_LOG);
        } finally {
            if (rec != null) {
                rec.release();
            }
        }
        Log("Recording done", SHOULD_LOG);
        return byteData;
    }

    @Override
    public FingerPrintServiceResult cancelService() {
        // Setting the state first stops the recording loop and makes the worker report a cancel.
        mCurrentState = STATE_CANCELED_BY_USER;
        
        if (mLib != null) {
            mLib.cancelFingerPrint();
        }

        // Deletes the partial or finished file and clears the path. The method reports NO_ERROR
        // whether or not anything was running.
        if (mFingerPrintFilename != null) {
            File file = new File(mFingerPrintFilename);
            if (file.exists()) {
                boolean status = file.delete();
                Log("FingerPrintService.cancelService delete status " + status, SHOULD_LOG);
                mFingerPrintFilename = null;
            }
        }
        mCurrentState = STATE_CANCELED_BY_USER;
        return FingerPrintServiceResult.NO_ERROR;
    }
}
