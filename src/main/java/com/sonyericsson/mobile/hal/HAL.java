package com.sonyericsson.mobile.hal;

import com.sonyericsson.mobile.hal.info.AbstractDeviceInfoManager;

/**
 * Static accessors only. Each call forwards to the matching abstract manager's static instance, so
 * the results depend on which implementations were constructed earlier.
 */
public class HAL {

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Returns the implementation of the application manager for the platform
     * of this library.
     *
     * @return The app manager for the platform, or null if there is no
     *         implementation for the current platform.
     */
    public static AbstractAppManager getAppManager() {
        // Stays null until a concrete app manager has been constructed.
        return AbstractAppManager.getInstance();
    }

    /**
     * Returns the implementation of the device info manager for the platform
     * of this library.
     *
     * @return The device info manager for the platform, or null if there is no
     *         implementation for the current platform.
     */
    public static AbstractDeviceInfoManager getInfoManager() {
        return AbstractDeviceInfoManager.getInfoManager();
    }
}
