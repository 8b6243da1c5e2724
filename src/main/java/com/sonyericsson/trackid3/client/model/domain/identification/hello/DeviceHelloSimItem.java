package com.sonyericsson.trackid3.client.model.domain.identification.hello;

/**
 * DeviceHelloSimItem class which holds SIM-based information (id, mcc and mnc).
 */
public class DeviceHelloSimItem {
    private String id = null;
    private String mcc = null;
    private String mnc = null;

    /**
     * @return the (hashed) subscriber id
     */
    public final String getId() {
        return id;
    }

    /**
     * @param id the (hashed) subscriber id
     */
    public final void setId(final String id) {
        this.id = id;
    }

    public final String getMcc() {
        return mcc;
    }

    public final void setMcc(final String mcc) {
        this.mcc = mcc;
    }

    public final String getMnc() {
        return mnc;
    }

    public final void setMnc(final String mnc) {
        this.mnc = mnc;
    }
}
