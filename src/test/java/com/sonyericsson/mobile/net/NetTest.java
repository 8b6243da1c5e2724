/*
 * Each test gets a fresh loopback server on a free port and a new temporary user.home. The
 * download helper runs a DownloadAgent engine and waits for engineStopped, and read loads saved
 * files through DownloadAgent.getFile. A cut reply must leave only the part file plus an error
 * message. A later full run on the same name must then yield the whole body. The fetch test reads
 * an HttpFetcher's results right after construction.
 */
package com.sonyericsson.mobile.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.mobile.engine.Engine;
import com.sonyericsson.mobile.engine.EngineListener;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.file.FileConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The library's downloader and fetcher against a loopback server that serves ten bytes and takes
 * a Range request; while shortReply is set, its reply ends five bytes early.
 */
public class NetTest {

    private static final String BODY = "abcdefghij";

    private HttpServer server;
    private String url;
    /**
     * The test thread writes this and the server's handler thread reads it, hence volatile.
     */
    private volatile boolean shortReply;

    @Before
    public void startServer() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Port 0 lets the system choose a free port, and url is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Every non-digit is stripped, so "bytes=5-" gives 5. Without the header the body
            // starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            // The announced length is what remains from the offset even under shortReply, so a cut
            // reply ends early. From 0 it announces 10 bytes but sends only "abcde".
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length() - from);
            exchange.getResponseBody().write(BODY.substring(from, shortReply ? from + 5 : BODY.length()).getBytes());
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aDownloadTakesItsNameOnlyWhenAllOfItArrivedAndResumes() throws Exception {
        DownloadAgent whole = download("a");
        assertEquals(BODY, read(whole.getFilename()));
        assertNotNull(whole.getFileURL());

        shortReply = true;
        DownloadAgent cut = download("b");
        assertFalse(DownloadAgent.fileByNameExists(cut.getFilename()));
        // The interrupted download keeps the five bytes it got, under the part extension.
        assertEquals("abcde", read(cut.getFilename() + DownloadAgent.EXTENSION_PART));
        assertNotNull(cut.getErrorMessage());

        shortReply = false;
        // If the agent asks for the rest from byte 5, the server replies 206 with "fghij". The
        // joined file must then equal the whole body.
        DownloadAgent resumed = download("b");
        assertEquals(BODY, read(resumed.getFilename()));
        assertTrue(resumed.isComplete());
    }

    @Test
    public void aFetchMadeAtConstructionKeepsItsConnection() {
        // The fetch runs inside the constructor, so its result, body and content type can be read
        // at once.
        HttpFetcher fetcher = new HttpFetcher(null, url + "a", true, false);
        assertTrue(fetcher.isSuccess());
        assertEquals(BODY, new String(fetcher.getResponseData()));
        assertEquals("text/plain", fetcher.getContentType());
    }

    private DownloadAgent download(String path) throws Exception {
        DownloadAgent agent = new DownloadAgent();
        agent.setHttpClient(new HttpClient(url + path));
        final CountDownLatch stopped = new CountDownLatch(1);
        agent.addEngineListener(new EngineListener() {
            public void engineStarted(Engine engine) {
            }

            public void engineStopped(Engine engine) {
                stopped.countDown();
            }
        });
        agent.start();
        // Waiting at most ten seconds makes a hung engine fail the test instead of blocking it.
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
        return agent;
    }

    private static String read(String name) throws Exception {
        FileConnection file = DownloadAgent.getFile(name);
        try (InputStream in = file.openInputStream()) {
            return new String(in.readAllBytes());
        } finally {
            // try-with-resources closes the stream, then finally closes the connection as well.
            file.close();
        }
    }
}
