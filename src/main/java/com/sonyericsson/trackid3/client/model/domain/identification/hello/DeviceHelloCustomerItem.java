package com.sonyericsson.trackid3.client.model.domain.identification.hello;

/**
 * DeviceHelloCustomerItem class which holds the customer id.
 */
public class DeviceHelloCustomerItem {
    private String id = null;

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }
}
