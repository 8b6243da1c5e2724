package com.sonyericsson.trackid3.client.model.domain.identification.hello;

/**
 * DeviceHelloApplicationItem class which holds the application's version name.
 */
public class DeviceHelloApplicationItem {
    private String versionName = null;

    public final String getVersionName() {
        return versionName;
    }

    public final void setVersionName(final String versionName) {
        this.versionName = versionName;
    }
}
