package device;

import static org.junit.Assert.assertNull;

import backend.BackendServer;

import host.GenericInstallService;

import java.io.IOException;
import java.util.List;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/**
 * The backend stand-in around each test: started, with the device set up (and, if asked, the app
 * initialised), before the test, and stopped after it.
 */
public final class Backend implements TestRule {

    private final boolean init;
    private BackendServer server;
    private GenericInstallService installer;

    public Backend() {
        this(false);
    }

    /** @param init whether the app is initialised too, as its screens do it */
    public Backend(boolean init) {
        this.init = init;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                server = BackendServer.start();
                try {
                    installer = Device.setUp();
                    if (init) {
                        assertNull(Device.init());
                    }
                    test.evaluate();
                } finally {
                    server.stop();
                }
            }
        };
    }

    /** The install service that the device set up; it records what it installs. */
    public GenericInstallService installer() {
        return installer;
    }

    public void stop() {
        server.stop();
    }

    /** Starts the backend again once it is stopped, with nothing kept from before. */
    public void restart() throws IOException {
        server = BackendServer.start();
    }

    public List<String> history(String sim) {
        return server.history(sim);
    }

    public List<String[]> usage() {
        return server.usage();
    }
}
