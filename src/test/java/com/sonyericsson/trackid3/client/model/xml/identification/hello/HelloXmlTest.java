/*
 * Tests both sides of the hello exchange. HelloSerializer turns a DeviceHelloItem tree into
 * deviceHello XML, which is checked by parsing it back with the standard DOM parser. HelloParser
 * reads a serviceHello reply into a ServiceHelloItem. The status comes from whichever of
 * authorized, denied, error or noservice the reply holds, and it is null when the reply holds none
 * of them.
 */
package com.sonyericsson.trackid3.client.model.xml.identification.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sonyericsson.trackid3.client.model.domain.StoreItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloApplicationItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloCustomerItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloNetworkItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.DeviceHelloSimItem;
import com.sonyericsson.trackid3.client.model.domain.identification.hello.ServiceHelloItem;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelloXmlTest {

    /**
     * Each call uses a fresh parser, and parse must run before getServiceHelloItem, since the item
     * is only filled while parsing.
     */
    private static ServiceHelloItem reply(String xml) throws Exception {
        HelloParser parser = new HelloParser();
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return parser.getServiceHelloItem();
    }

    /** The request as HelloHandler builds it: hashed IMEI and subscriber number. */
    @Test
    public void helloRequestCarriesHashedIdsAndDevice() throws Exception {
        DeviceHelloItem device = new DeviceHelloItem();
        // The mobile and SIM ids are passed through SHA1.encode first, so the assertions below
        // compare the hex digests that encode yields, not the raw inputs.
        device.setId(SHA1.encode("abc"));
        device.setLang("en");
        device.setModel("X10 mini");
        DeviceHelloNetworkItem network = new DeviceHelloNetworkItem();
        network.setBearer("wifi");
        network.setCmcc("240");
        network.setCmnc("01");
        device.setNetwork(network);
        DeviceHelloSimItem sim = new DeviceHelloSimItem();
        sim.setId(SHA1.encode(""));
        sim.setMcc("240");
        sim.setMnc("08");
        device.setSim(sim);
        DeviceHelloCustomerItem customer = new DeviceHelloCustomerItem();
        customer.setId("-1");
        device.setCustomer(customer);
        DeviceHelloApplicationItem application = new DeviceHelloApplicationItem();
        // The padded version checks that the serializer trims the version name before writing the
        // version attribute.
        application.setVersionName(" 3.0 ");
        device.setApplication(application);

        String xml = new HelloSerializer().getDeviceHelloXML(device);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals("deviceHello", doc.getDocumentElement().getTagName());
        // The device's id, model and lang end up as attributes of a mobile element rather than on
        // the root.
        Element mobile = (Element) doc.getElementsByTagName("mobile").item(0);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", mobile.getAttribute("id"));
        assertEquals("X10 mini", mobile.getAttribute("model"));
        assertEquals("en", mobile.getAttribute("lang"));
        Element simNode = (Element) doc.getElementsByTagName("sim").item(0);
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", simNode.getAttribute("id"));
        assertEquals("08", simNode.getAttribute("mnc"));
        assertEquals("wifi", ((Element) doc.getElementsByTagName("network").item(0)).getAttribute("bearer"));
        assertEquals("-1", ((Element) doc.getElementsByTagName("customer").item(0)).getAttribute("id"));
        assertEquals("3.0", ((Element) doc.getElementsByTagName("application").item(0)).getAttribute("version"));
        // getNetworkHeader formats bearer, cmcc and cmnc into one line. It is checked on the item
        // itself, not on the XML.
        assertEquals("Network bearer-wifi, cmcc-240, cmnc-01", network.getNetworkHeader());
    }

    @Test
    public void authorizedReplyGivesTokenUrlMessageAndStores() throws Exception {
        // The message holds a newline and a tab, and a denied element sits among the stores. This
        // checks both text cleanup and that non-store children are skipped.
        ServiceHelloItem item = reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?><serviceHello>"
                + "<authorized token=\"t0k\" href=\"http://127.0.0.1:18089/recognize\"/>"
                + "<message id=\"7\">Hello\n\tthere</message>"
                + "<stores><web name=\"shopA\" href=\"http://shop/a\" extras=\"q={artist}&amp;isrc={isrc}\">Shop &amp; Co</web>"
                + "<denied/>"
                + "<intent name=\"player\" uri=\"com.example.PLAY\" extras=\"track={track}\"/>"
                + "<chapi name=\"c\" uri=\"u\">Chapi</chapi></stores></serviceHello>");

        // compared by reference where the recognition starts
        assertSame("authorized", item.getStatus());
        assertEquals("t0k", item.getToken());
        assertEquals("http://127.0.0.1:18089/recognize", item.getUrl());
        assertEquals("7", item.getMessageId());
        // The newline and tab are removed rather than turned into spaces, so the two words join.
        assertEquals("Hellothere", item.getMessage());
        Vector stores = item.getStores();
        // denied is not a store, so web, intent and chapi give three stores in document order.
        assertEquals(3, stores.size());
        StoreItem web = (StoreItem) stores.get(0);
        assertEquals("web", web.getType());
        assertEquals("shopA", web.getName());
        assertEquals("http://shop/a", web.getHref());
        assertEquals("q={artist}&isrc={isrc}", web.getExtras());
        assertEquals("Shop & Co", web.getTitle());
        StoreItem intent = (StoreItem) stores.get(1);
        assertEquals("intent", intent.getType());
        assertEquals("com.example.PLAY", intent.getUri());
        assertEquals("track={track}", intent.getExtras());
        assertEquals("chapi", ((StoreItem) stores.get(2)).getType());
    }

    @Test
    public void deniedErrorAndMissingStatus() throws Exception {
        ServiceHelloItem denied = reply("<serviceHello><denied/><message id=\"3\">No</message></serviceHello>");
        assertEquals("denied", denied.getStatus());
        assertEquals("No", denied.getMessage());
        // A reply without a stores element leaves stores null rather than an empty Vector.
        assertNull(denied.getStores());

        ServiceHelloItem error = reply("<serviceHello><error id=\"40102\" description=\"Bad sign\"/></serviceHello>");
        assertEquals("error", error.getStatus());
        // The error id and description are read from the error element's attributes.
        assertEquals("40102", error.getErrorId());
        assertEquals("Bad sign", error.getErrorDescription());

        assertEquals("noservice", reply("<serviceHello><noservice/></serviceHello>").getStatus());
        // HelloHandler turns a reply without a status into an error
        assertNull(reply("<serviceHello><message id=\"1\">x</message></serviceHello>").getStatus());
    }
}
