/*
 * Android bound service that records a short mono 16-bit microphone clip at 8000 Hz and passes the
 * bytes to a native library, which writes a fingerprint file. A client binds, gets this instance
 * through LocalBinder, registers a listener with setClient, then calls generateFingerPrintService;
 * that call checks the arguments, builds the AudioRecord and starts a worker thread running
 * mRecord. The worker records through recordAudio, calls FPXLib.getFingerPrint and reports the
 * outcome to the listener. mCurrentState is shared with cancelService so a cancel can stop the
 * read loop and turn the outcome into CANCELED_BY_USER. Unbinding deletes a fingerprint file that
 * still exists.
 */
package com.sonyericsson.ia.comp.fingerprintservice.fpx;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceBinder;
import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceListener;
import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintServiceResult;
import com.sonyericsson.ia.comp.fingerprintservice.IFingerPrintService;

import java.io.File;

public class FingerPrintService extends Service implements IFingerPrintService {

    public static final boolean SHOULD_LOG = true;
    /**
     * Sample rate in Hz, also used as the byte count of each read chunk in recordAudio; at 16-bit
     * mono, 8000 bytes hold half a second of audio.
     */
    private static final int SAMPLE_RATE = 8000;
    /**
     * Each block after the first adds this many chunks: nBlk 3 gives 7 + 2 * 6 = 19 chunks, so
     * 152000 bytes, about 9.5 seconds.
     */
    private static final int FINGERPRINT_DURATION_FACTOR = 6;
    private static final int FIRST_FINGERPRINT_DURATION_FACTOR = 7; //6+1
    private static final int MAX_NUMBER_OF_BLOCKS = 5;

    private static final int STATE_IDLE = 0;
    private static final int STATE_RECORDING_AUDIO = 1;
    private static final int STATE_GENERATING_FINGERPRINT = 2;
    private static final int STATE_CANCELED_BY_USER = 3;

    /**
     * Volatile because cancelService writes it on the caller's thread while the worker thread
     * reads it between reads and after the native call.
     */
    private volatile int mCurrentState;
    private final IBinder mBinder = new LocalBinder();
    private FPXLib mLib;
    private String mFingerPrintFilename;
    /**
     * Shared between the worker, which sets the final outcome, and getFingerPrintPath, which
     * exposes the file only while this is NO_ERROR.
     */
    private FingerPrintServiceResult result = FingerPrintServiceResult.NO_ERROR;
    private AudioRecord recorder;

    private FingerPrintServiceListener mListener;

    @Override
    public IBinder onBind(Intent intent) {

        Log("FingerPrintService.onBind", SHOULD_LOG);
        // Each bind starts from idle, so a state left as canceled by an earlier session does not
        // stop the next recording loop at once.
        mCurrentState = STATE_IDLE;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log("FingerPrintService.onDestroy", SHOULD_LOG);

        // The filename is cleared only when the file existed and a delete was attempted.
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

    public class LocalBinder extends FingerPrintServiceBinder {
        public IFingerPrintService getService() {
            return FingerPrintService.this;
        }
    }

    private int mBlock;
    private int mSource;

    @Override
    public void onDestroy() {

        Log("FingerPrintService.onDestroy", SHOULD_LOG);
        super.onDestroy();

    }

    public FingerPrintServiceResult generateFingerPrintService(String filename, int nBlk, int source) {

        Log("FingerPrintService.generateFingerPrintService", SHOULD_LOG);
        // Only the microphone source and 1 to MAX_NUMBER_OF_BLOCKS blocks are accepted; anything
        // else returns INVALID_PARAMETER without starting a thread.
        if (filename != null && nBlk >= 1 && nBlk <= MAX_NUMBER_OF_BLOCKS && source == MediaRecorder.AudioSource.MIC) {
            mFingerPrintFilename = filename; // full path name of fingerprint file

            mCurrentState = STATE_RECORDING_AUDIO;
            mBlock = nBlk;    // number of blocks
            mSource = source; // audio source
            int minbuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                                         AudioFormat.CHANNEL_IN_MONO,
                                                         AudioFormat.ENCODING_PCM_16BIT);

            Log("FingerPrintService.generateFingerPrintService" + " " + "AudioRecord minbuffer " + //NOPMD $codepro.audit.disable
                AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                             AudioFormat.CHANNEL_IN_MONO,
                                             AudioFormat.ENCODING_PCM_16BIT), SHOULD_LOG);
            recorder = new AudioRecord(mSource,
                                       SAMPLE_RATE,
                                       AudioFormat.CHANNEL_IN_MONO,
                                       AudioFormat.ENCODING_PCM_16BIT, minbuffer);
            // A failed initialization is retried once with the same settings; the second
            // recorder's state is not checked before the worker starts it.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log("FingerPrintService.generateFingerPrintService AudioRecord releasing ", SHOULD_LOG);
                recorder.release();
                recorder = new AudioRecord(mSource,
                                           SAMPLE_RATE,
                                           AudioFormat.CHANNEL_IN_MONO,
                                           AudioFormat.ENCODING_PCM_16BIT, minbuffer);
            }
            Log("FingerPrintService.generateFingerPrintService AudioRecord initialized ", SHOULD_LOG);
            // NO_ERROR here only means recording was started; the real outcome reaches the
            // listener later from the worker thread.
            result = FingerPrintServiceResult.NO_ERROR;
            Thread thr = new Thread(null, mRecord, "IFingerPrintService.TAG");
            thr.start();
        } else {
            result = FingerPrintServiceResult.INVALID_PARAMETER;
            Log("FingerPrintService.generateFingerPrintService Invalid Parameter " + filename +
                " block " + nBlk + " source " + source, SHOULD_LOG);
        }
        return result;
    }

    Runnable mRecord = new Runnable() {

        public void run() {

            byte[] audioBytes = null;
            try {
                Log("System.loadLibrary", SHOULD_LOG);
                // The native library is loaded on this worker thread before FPXLib is created. If
                // loading fails, result becomes INTERNAL_ERROR.
                System.loadLibrary("fingerprintservice");
                audioBytes = recordAudio();
                // If cancelService ran during recording, the state is no longer RECORDING_AUDIO
                // and the recorded bytes are discarded as canceled.
                if (mCurrentState == FingerPrintService.STATE_RECORDING_AUDIO) {
                    if (audioBytes == null) {
                        result = FingerPrintServiceResult.INTERNAL_ERROR;
                    } else {
                        mLib = new FPXLib();
                        Log("Calling getFingerPrint lib", SHOULD_LOG);
                        // The state moves to GENERATING before the native call so that a cancel
                        // arriving during it can be seen afterwards as CANCELED_BY_USER.
                        mCurrentState = STATE_GENERATING_FINGERPRINT;
                        int fpxResult = mLib.getFingerPrint(audioBytes,
                                                            mFingerPrintFilename);
                        if (mCurrentState == STATE_CANCELED_BY_USER) {
                            result = FingerPrintServiceResult.CANCELED_BY_USER;
                        } else {
                            // The native integer result is mapped to a service result by
                            // FingerPrintServiceResult.getServiceResult.
                            result = FingerPrintServiceResult.getServiceResult(fpxResult);
                        }
                        mCurrentState = STATE_IDLE;
                    }
                } else {
                    result = FingerPrintServiceResult.CANCELED_BY_USER;
                }
                if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        recorder.stop();
                        recorder.release();
                    }
                }
            } catch (UnsatisfiedLinkError e) {
                Log("Problem loading Gracenote FPX SDK native library.", SHOULD_LOG);
                result = FingerPrintServiceResult.INTERNAL_ERROR;
            } catch (IllegalStateException e) {
                Log("Error while stopping the recording after getting bytes", SHOULD_LOG);
            } finally {
                audioBytes = null;
            }

            Log("GetFingerPrint <result>..." + result.toString(), SHOULD_LOG);
            // Called on every path, including a library load failure, so setClient must have been
            // called before the worker finishes.
            mListener.onFingerPrintFinished(result);
        }
    };

    public String getFingerPrintPath() {
        // Returns null after any error or cancel, even if a file was partly written.
        return result == FingerPrintServiceResult.NO_ERROR ? mFingerPrintFilename : null;
    }

    private byte[] recordAudio() {

        Log("recordAudio", SHOULD_LOG);
        byte[] audioBytes = null;
        try {
            Log("\n Recording ...", SHOULD_LOG);
            recorder.startRecording();

            int bufferReadResult = 0;
            int bCount = 0;
            int i = 0;
            int totalFactor = FIRST_FINGERPRINT_DURATION_FACTOR;

            // One block uses only the first-block factor; each further block adds
            // FINGERPRINT_DURATION_FACTOR.
            if (mBlock > 1) {
                totalFactor += ((mBlock - 1) * FINGERPRINT_DURATION_FACTOR);
            }
            // one chunk of SAMPLE_RATE bytes per duration factor
            audioBytes = new byte[SAMPLE_RATE * totalFactor];

            // The loop counts read calls, not bytes, so short reads leave the tail of the array
            // zero-filled, and a cancel ends it early with the full-length array still returned.
            while (bCount < totalFactor && mCurrentState == STATE_RECORDING_AUDIO) {
                bufferReadResult = recorder.read(audioBytes, i, SAMPLE_RATE);
                // Negative read results are error codes and do not advance the write offset.
                if (bufferReadResult > 0) {
                    i += bufferReadResult;
                }
                bCount++;
            }
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            Log("Error while starting/stopping the recording!", SHOULD_LOG);
            recorder.release();
        }
        Log("Recording done", SHOULD_LOG);
        return audioBytes;
    }

    public FingerPrintServiceResult cancelService() {

        // Set first so the worker's read loop stops at its next check.
        mCurrentState = STATE_CANCELED_BY_USER;
        // mLib exists only once the worker has reached fingerprint generation; before that there
        // is nothing native to cancel.
        if (mLib != null) {
            mLib.cancelFingerPrint();
        }
        if (mFingerPrintFilename != null) {
            File file = new File(mFingerPrintFilename);
            if (file.exists()) {
                boolean status = file.delete();
                Log("FingerPrintService.cancelService delete status " + status, SHOULD_LOG);
                mFingerPrintFilename = null;
            }
        }
        // Set again after the file deletion, so the state reads canceled whatever the worker wrote
        // in between.
        mCurrentState = STATE_CANCELED_BY_USER;
        try {
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                }
            }
        } catch (Exception e) {
            Log("Error while stopping the recording!", SHOULD_LOG);
        } finally {
            // The recorder is released in every case, including when recordAudio has already
            // released it.
            if (recorder != null) {
                recorder.release();
            }
        }

        return FingerPrintServiceResult.NO_ERROR;
    }

    /**
     * Writes msg at info level under the FingerPrintService tag only when showLog is true.
     */
    private void Log(String msg, boolean showLog) {

        if (showLog) {
            Log.i("FingerPrintService", msg);
        }
    }
}
