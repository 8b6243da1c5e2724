package com.sonyericsson.ia.comp.fingerprintservice;

import android.os.Binder;

/**
 * An abstract class which extends from Binder. A client can use service
 * provided by the binder or can use interface IFingerPrintService.
 */
public abstract class FingerPrintServiceBinder extends Binder {
    /**
     * Hands out the service object itself, so this works only for clients in the same process.
     */
    public abstract IFingerPrintService getService();
}
