/*
 * Makes construction of the Application fail unless Build.MANUFACTURER contains "Sony": on any
 * other maker the constructor throws the checked ApplicationConstructorException. Logging is off
 * because DOLOG is false.
 */
package com.sonyericsson.trackid3.client.application;

import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Protected Application subclass
 *
 */
public class ProtectedApp extends Application {

    private static final boolean DOLOG = false;

    private static final String SEMC_VALUE = "Sony";


    public ProtectedApp() throws ApplicationConstructorException {
        log("User Agent:"+Build.DEVICE);
        String appProv = Build.MANUFACTURER;

        // contains is a case-sensitive substring test, so "Sony Ericsson" passes while "sony" does
        // not.
        if(appProv.contains(SEMC_VALUE)){
            return;
        }

        log("This application only works in a Sony Ericsson/Sony phone.");
        throw new ApplicationConstructorException();
    }

    private void log(String message) {
        if (DOLOG) {
            Log.d(ProtectedApp.class.getSimpleName(), message);

        }
    }

    /*
     * Exception for Constructor
     */
    public static class ApplicationConstructorException extends Exception {

        private static final long serialVersionUID = 1L;
    }
}
