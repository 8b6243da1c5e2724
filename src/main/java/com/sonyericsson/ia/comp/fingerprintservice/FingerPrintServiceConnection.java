package com.sonyericsson.ia.comp.fingerprintservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Used bind and unbind the service. 
 * {@link FingerPrintService}.
 */
public class FingerPrintServiceConnection implements ServiceConnection {

    public static final boolean SHOULD_LOG = false;
    protected FingerPrintServiceListener mListener;
    protected IFingerPrintService mService;

    /**
     * Set {@link FingerPrintServiceListener} listener on connecting to
     * {@link FingerPrintService}.
     * 
     * @param listener
     *            {@link FingerPrintServiceListener}
     */
    public void listen(FingerPrintServiceListener listener) {
        mListener = listener;
    }

    /**
     * Used to get the service {@link IFingerPrintService}
     * 
     * @return Returns {@link IFingerPrintService}.
     */
    public IFingerPrintService getService() {
        return mService;
    }

    /*
     * @see
     * android.content.ServiceConnection#onServiceConnected(android.content.
     * ComponentName, android.os.IBinder)
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log("IFingerPrintService bound", SHOULD_LOG);

        // The cast holds only for the in-process LocalBinder of FingerPrintService.
        mService = ((FingerPrintServiceBinder) service).getService();
        // Attach the listener to the service
        ((FingerPrintService) mService).setClient(mListener);

        // Throws if no listener was set through listen.
        mListener.onConnected();
    }

    /*
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content
     * .ComponentName)
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log("FingerPrintService unbound", SHOULD_LOG);
        // After a disconnect getService returns null until the next connection. The listener stays
        // attached.
        mService = null;
    }

    private void Log(String msg, boolean shouldLog) {
        if (shouldLog) {
            Log.i("FingerPrintServiceConnection", msg);
        }
    }
}
