package com.sonyericsson.mobile.hal;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.InvalidDescriptorException;
import com.sonyericsson.ams.InvalidResourceException;
import com.sonyericsson.ams.NoSuchApplicationException;
import com.sonyericsson.mobile.hal.exceptions.InstallationException;

import java.io.IOException;

/**
 * Implementation of the application manager for the SEMC OSE platform.
 */
public class SemcOseAppManager extends AbstractAppManager {
    /**
     * Obtained once at construction and reused for every call.
     */
    private ApplicationManager aManager;
    
    /**
     * Creates the application manager.
     */
    public SemcOseAppManager() {
        // The implicit super constructor has already registered this object as the shared
        // AbstractAppManager instance.
        aManager = ApplicationManager.getApplicationManager();
    }
    
    /**
     * Checks the app with the given suite name if it
     * is installed in the phone.
     * 
     * @param suiteName The suite name of the app to check.
     * @param vendor The vendor of the app to check.
     * @return A MIDP app if the app was found, null otherwise.
     */
    public MIDletApp getApplication(String suiteName, String vendor) {
        // Stays null when the app is missing, when the lookup returns null, or when any exception
        // is thrown.
        MIDletApp vMIDletApp = null;
        try {
            Application vSemcApp = aManager.getApplication(suiteName, vendor);
            if (vSemcApp != null) {
                // The version comes from the installed app's MIDlet-Version property, while name
                // and vendor are echoed from the arguments.
                vMIDletApp = new MIDletApp(suiteName, vendor, 
                        vSemcApp.getProperty("MIDlet-Version"));
            }
        } catch (NoSuchApplicationException nsae) {
            // vMIDletApp is null (intentional)
        } catch (Exception e) {
            // vMIDletApp is null. 
            // Printing the stack trace
            e.printStackTrace();
        }
        return vMIDletApp;
    }
        
    /**
     * Install the app with the given JAD and JAR file URLs.
     * 
     * @param jadUrl URL pointing to the app JAD file.
     * @param jarUrl URL pointing to the app JAR file.
     * @param fgLaunch Installation flag passed on to the platform installer.
     * @param systemApp Not used on this platform.
     * @throws InstallationException If something went wrong install the application.
     */
    public void installApplication(String jadUrl, String jarUrl, boolean fgLaunch, boolean systemApp) throws InstallationException {
        try {
            // systemApp is ignored on this platform.
            aManager.installApplication(jadUrl, jarUrl, fgLaunch);
        } catch (InvalidDescriptorException ide) {
            // Platform exceptions are mapped to the shared error keys, so callers need no
            // platform-specific exception types.
            throw new InstallationException(KEY_APP_INVALID_DESCRIPTOR);
        } catch (InvalidResourceException ire) {
            throw new InstallationException(KEY_APP_NOT_FOUND);
        } catch (IOException ioe) {
            // An IOException may carry no message. toString still yields at least the exception
            // class name, so the InstallationException is never built from null.
            if (ioe.getMessage() == null) {
                throw new InstallationException(ioe.toString());
            } else {
                throw new InstallationException(ioe.getMessage());
            }
        }
    }
        
    /** Start application.
     * 
     * @param applicationName The name of the app.
     * @param vendor The vendor of the app.
     * @param url The class of the app to start.
     * @param silenceLaunch Specifies if the app will be launched in silent mode.
     * @return A MIDP app.
     */
    public MIDletApp startApplication(String applicationName, String vendor, String url, boolean silenceLaunch) {
        MIDletApp retVal = null;
        // silenceLaunch is not passed on, and exceptions from this call propagate unchanged. A
        // null result leads to a null return value.
        Application app = aManager.startApplication(applicationName, vendor, url);
        
        if (app != null) {
            retVal = new MIDletApp(applicationName, vendor, 
                    app.getProperty("MIDlet-Version"));
        }
        return retVal;
    }
}
