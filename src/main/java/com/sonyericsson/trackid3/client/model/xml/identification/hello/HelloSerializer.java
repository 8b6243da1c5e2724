package com.sonyericsson.trackid3.client.model.xml.identification.hello;

import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloItem;

/**
 * Serializes all/any components needed for creating a hello xml file.
 *
 */
public class HelloSerializer {

    // XML TAGS
    protected static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Together these wrap each attribute value as name="value" followed by a space, e.g. id="42" .
     */
    protected static final String EQUALS = "=\"";
    protected static final String QUOTE = "\" ";

    protected static final String NODE_DEVICE_HELLO = "deviceHello";
    protected static final String NODE_MOBILE = "mobile";
    protected static final String NODE_MOBILE_ATTR_ID = "id";
    protected static final String NODE_MOBILE_ATTR_MODEL = "model";
    protected static final String NODE_MOBILE_ATTR_LANG = "lang";
    protected static final String NODE_NETWORK = "network";
    protected static final String NODE_NETWORK_ATTR_BEARER = "bearer";
    protected static final String NODE_NETWORK_ATTR_CMCC = "cmcc";
    protected static final String NODE_NETWORK_ATTR_CMNC = "cmnc";
    protected static final String NODE_SIM = "sim";
    protected static final String NODE_SIM_ATTR_ID = "id";
    protected static final String NODE_SIM_ATTR_MCC = "mcc";
    protected static final String NODE_SIM_ATTR_MNC = "mnc";
    protected static final String NODE_CUSTOMER = "customer";
    protected static final String NODE_CUSTOMER_ATTR_ID = "id";
    protected static final String NODE_APPLICATION = "application";
    protected static final String NODE_APPLICATION_ATTR_VERSION = "version";
    protected static final String NODE_NOTIFICATION = "notification";

    /**
     * Creates a device hello XML.
     *
     * @param device The device hello item.
     * @return The created hello XML.
     */
    public String getDeviceHelloXML(DeviceHelloItem device) {
        // Shape: XML declaration, then deviceHello holding a mobile element. mobile contains
        // network, sim, customer, application and an empty notification, in that order.
        StringBuffer xml = new StringBuffer();

        xml.append(XML_HEAD);
        xml.append("<").append(NODE_DEVICE_HELLO).append(">");

        xml.append(createMobileNode(device));

        xml.append("</").append(NODE_DEVICE_HELLO).append(">");

        return xml.toString();
    }

    /**
     * Generates the XML mobile node for a DeviceHelloItem object.
     *
     * @param device DeviceHelloItem object to be turned into XML.
     * @return Returns a string representation of the object.
     */
    private String createMobileNode(DeviceHelloItem device) {
        StringBuffer xml = new StringBuffer();

        xml.append("<").append(NODE_MOBILE).append(" ");
        // Values are appended as returned. A null getter result is written as the text "null".
        xml.append(new StringBuffer().append(NODE_MOBILE_ATTR_ID).append(EQUALS).append(
                        device.getId()).append(QUOTE).toString());
        xml.append(new StringBuffer().append(NODE_MOBILE_ATTR_MODEL).append(EQUALS).append(
                        device.getModel()).append(QUOTE).toString());
        // The space QUOTE adds stays before ">", giving for example lang="en" >.
        xml.append(new StringBuffer().append(NODE_MOBILE_ATTR_LANG).append(EQUALS).append(
                        device.getLang()).append(QUOTE).append(">").toString());

        /// NODE_NETWORK
        xml.append(createNetworkNode(device));

        // NODE_SIM
        xml.append(createSimNode(device));

        // NODE_CUSTOMER
        xml.append(createCustomerNode(device));

        // NODE_APPLICATION
        xml.append(createApplicationNode(device));

        // NODE_NOTIFICATION
        xml.append("<").append(NODE_NOTIFICATION).append(" />");

        xml.append("</").append(NODE_MOBILE).append(">");

        return xml.toString();
    }

    /**
     * Generates the XML application node for a DeviceHelloItem object.
     *
     * @param device DeviceHelloItem object to be turned into XML.
     * @return Returns a string representation of the object.
     */
    private String createApplicationNode(DeviceHelloItem device) {
        StringBuffer xml = new StringBuffer();

        // version is an empty string when there is no application or no version name; otherwise
        // the trimmed name is used.
        String versionName = "";
        if (device.getApplication() != null) {

            // Use an empty string when no version name is set
            String tempVersionName = device.getApplication().getVersionName();
            if (tempVersionName != null) {
                versionName = tempVersionName.trim();
            }
        }

        xml.append("<").append(NODE_APPLICATION).append(" ");
        xml.append(new StringBuffer().append(NODE_APPLICATION_ATTR_VERSION).append(EQUALS).append(
                        versionName).append(QUOTE).toString());
        // QUOTE's trailing space comes before "/>", giving version="1.0" />.
        xml.append("/>");

        return xml.toString();
    }

    /**
     * Generates the XML sim node for a DeviceHelloItem object.
     *
     * @param device DeviceHelloItem object to be turned into XML.
     * @return Returns a string representation of the object.
     */
    private String createSimNode(DeviceHelloItem device) {
        StringBuffer xml = new StringBuffer();

        xml.append("<").append(NODE_SIM).append(" ");
        // getSim() must not be null; unlike application, there is no fallback here. The same holds
        // for getNetwork() and getCustomer() below.
        xml.append(new StringBuffer().append(NODE_SIM_ATTR_ID).append(EQUALS).append(
                        device.getSim().getId()).append(QUOTE).toString());
        xml.append(new StringBuffer().append(NODE_SIM_ATTR_MCC).append(EQUALS).append(
                        device.getSim().getMcc()).append(QUOTE).toString());
        xml.append(new StringBuffer().append(NODE_SIM_ATTR_MNC).append(EQUALS).append(
                        device.getSim().getMnc()).append(QUOTE).toString());
        xml.append("/>");

        return xml.toString();

    }

    /**
     * Generates the XML network node for a DeviceHelloItem object.
     *
     * @param device DeviceHelloItem object to be turned into XML.
     * @return Returns a string representation of the object.
     */
    private String createNetworkNode(DeviceHelloItem device) {
        StringBuffer xml = new StringBuffer();

        xml.append("<").append(NODE_NETWORK).append(" ");
        // bearer, cmcc and cmnc are written in this fixed order, each followed by a space.
        xml.append(new StringBuffer().append(NODE_NETWORK_ATTR_BEARER).append(EQUALS).append(
                        device.getNetwork().getBearer()).append(QUOTE).toString());
        xml.append(new StringBuffer().append(NODE_NETWORK_ATTR_CMCC).append(EQUALS).append(
                        device.getNetwork().getCmcc()).append(QUOTE).toString());
        xml.append(new StringBuffer().append(NODE_NETWORK_ATTR_CMNC).append(EQUALS).append(
                        device.getNetwork().getCmnc()).append(QUOTE).toString());
        xml.append("/>");

        return xml.toString();

    }

    /**
     * Generates the XML customer node for a DeviceHelloItem object.
     *
     * @param device DeviceHelloItem object to be turned into XML.
     * @return Returns a string representation of the object.
     */
    private String createCustomerNode(DeviceHelloItem device) {
        StringBuffer xml = new StringBuffer();

        xml.append("<").append(NODE_CUSTOMER).append(" ");
        // The customer element carries only the id attribute.
        xml.append(new StringBuffer().append(NODE_CUSTOMER_ATTR_ID).append(EQUALS).append(
                        device.getCustomer().getId()).append(QUOTE).toString());

        xml.append("/>");

        return xml.toString();

    }

}
