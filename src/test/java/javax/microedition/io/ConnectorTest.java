/*
 * Checks that Connector.open on an http URL returns the J2SE HTTP connection, and that GET and
 * POST round trips carry the method, query, Content-Type and body. A local server, started before
 * each test and stopped after it, echoes those parts so the assertions can compare the echoed
 * text.
 */
package javax.microedition.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectorTest {

    private HttpServer server;
    private String url;

    /** Answers each request with its method, query, Content-Type and body. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the url reads back once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A missing Content-Type is concatenated as "null", and an empty body leaves a
            // trailing space.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                    + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo?q=1";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void httpGetAndPostRoundTrip() throws Exception {
        HttpConnection get = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        assertTrue(get instanceof HttpConnectionJ2SE);
        get.setRequestMethod(HttpConnection.GET);
        assertEquals(HttpConnection.HTTP_OK, get.getResponseCode());
        assertEquals("GET q=1 null ", new String(get.openDataInputStream().readAllBytes(), "UTF-8"));
        // The GET reply "GET q=1 null " is 3+1+3+1+4+1 = 13 bytes.
        assertEquals(13, get.getLength());
        get.close();

        HttpConnection post = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        post.setRequestMethod(HttpConnection.POST);
        post.setRequestProperty("Content-Type", "application/xml");
        OutputStream os = post.openOutputStream();
        os.write("<hello/>".getBytes("UTF-8"));
        os.close();
        assertEquals(HttpConnection.HTTP_OK, post.getResponseCode());
        assertEquals("POST q=1 application/xml <hello/>", new String(post.openDataInputStream().readAllBytes(), "UTF-8"));
        post.close();
    }
}
