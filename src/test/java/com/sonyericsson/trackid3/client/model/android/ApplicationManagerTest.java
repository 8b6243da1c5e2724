/*
 * Checks that initialisation on the prepared device succeeds and that the configuration handler
 * then holds the first client id and the server URL configured as FirstServerURL.
 */
package com.sonyericsson.trackid3.client.model.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sonyericsson.trackid3.client.model.domain.config.ConfigItem;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    @Test
    public void initSelectsTheFirstCredentialAndServer() throws Exception {
        Device.setUp();
        // Device.init hands back a failure as an Exception rather than throwing it, so null means
        // initialisation succeeded.
        assertEquals(null, Device.init());
        ApplicationManager manager = ApplicationManager.getInstance();
        assertTrue(manager.isInitialized());
        ConfigItem selected = ConfigurationHandler.getInstance().getConfigurationItem();
        assertEquals("00112233-4455-6677-8899-aabbccddeeff", selected.getClientId());
        // The expected URL is read from the configuration property, not hard-coded, so this check
        // follows any change to the configured server.
        assertEquals(manager.getConfigProperty("FirstServerURL"), selected.getUrl());
    }
}
