package com.sonyericsson.mobile.hal;

import com.sonyericsson.mobile.hal.exceptions.InstallationException;

/**
 * Abstract manager to handle all MIDlet management that differ 
 * from one platform to another in a vendor-neutral manner.
 * This class also serves as the accessor class to other objects in this HAL.
 */
public abstract class AbstractAppManager {
    
    // Errors
    public final static String KEY_APP_INVALID_DESCRIPTOR   = "APP_INVALID_DESCRIPTOR";
    public final static String KEY_APP_NOT_FOUND            = "APP_NOT_FOUND";

    /**
     * Holds the most recently constructed subclass instance. It stays null until some subclass has
     * been created.
     */
    private static AbstractAppManager cInstance = null;
    
    protected AbstractAppManager() {
        // Every subclass constructor registers itself here, so constructing a second manager
        // replaces the first as the shared instance.
        cInstance = this;
    }

    /**
     * Returns a reference to the instance of this class.
     * 
     * @return A reference to the instance of this class.
     */
    public static AbstractAppManager getInstance() {
        // Returns null if no concrete manager has been constructed yet.
        return cInstance;
    }
    
    /**
     * Checks the app with the given suite name if it
     * is installed in the phone.
     * 
     * @param applicationName The suite name of the app to check.
     * @param vendor The vendor of the app to check.
     * @return A MIDP app if the app was found, null otherwise.
     */
    public abstract MIDletApp getApplication(String applicationName, String vendor);
    
    /**
     * Install the app with the given JAD and JAR file URLs.
     * 
     * @param jadUrl URL pointing to the app JAD file.
     * @param jarUrl URL pointing to the app JAR file.
     * @param fgLaunch Installation flag passed on to the platform installer.
     * @param systemApp Platform specific installation option.
     * @throws InstallationException If something went wrong during installation.
     */
    public abstract void installApplication(String jadUrl, String jarUrl, boolean fgLaunch, boolean systemApp) throws InstallationException;
        
    /** Start application.
     * 
     * @param applicationName The name of the app
     * @param vendor The vendor of the app
     * @param url The class of the app to start
     * @param silenceLaunch Specifies if the app will be launched in silent mode
     * @return A MIDP app
     */
    public abstract MIDletApp startApplication(String applicationName, String vendor, String url, boolean silenceLaunch);
}
