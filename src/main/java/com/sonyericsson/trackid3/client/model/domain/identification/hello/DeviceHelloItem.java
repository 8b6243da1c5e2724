package com.sonyericsson.trackid3.client.model.domain.identification.hello;

/**
 * DeviceHelloItem class which holds what a hello request tells about the device: its hashed id,
 * model and language, and its network, SIM, customer and application items.
 */
public class DeviceHelloItem {
    private String id = null;
    private String model = null;
    private String lang = null;
    private DeviceHelloNetworkItem network = null;
    private DeviceHelloSimItem sim = null;
    private DeviceHelloCustomerItem customer = null;
    private DeviceHelloApplicationItem application = null;

    /**
     * @return the hashed device id
     */
    public final String getId() {
        return id;
    }

    /**
     * @param id the hashed device id
     */
    public final void setId(final String id) {
        this.id = id;
    }

    public final String getModel() {
        return model;
    }

    public final void setModel(final String model) {
        this.model = model;
    }

    public final String getLang() {
        return lang;
    }

    public final void setLang(final String lang) {
        this.lang = lang;
    }

    public final DeviceHelloNetworkItem getNetwork() {
        return network;
    }

    public final void setNetwork(final DeviceHelloNetworkItem network) {
        this.network = network;
    }

    public final DeviceHelloSimItem getSim() {
        return sim;
    }

    public final void setSim(final DeviceHelloSimItem sim) {
        this.sim = sim;
    }

    public final DeviceHelloCustomerItem getCustomer() {
        return customer;
    }

    public final void setCustomer(final DeviceHelloCustomerItem customer) {
        this.customer = customer;
    }

    public final DeviceHelloApplicationItem getApplication() {
        return application;
    }

    public final void setApplication(final DeviceHelloApplicationItem application) {
        this.application = application;
    }
}
