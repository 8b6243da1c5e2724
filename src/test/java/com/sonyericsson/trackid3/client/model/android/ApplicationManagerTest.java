package com.sonyericsson.trackid3.client.model.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        assertEquals(null, Device.init());
        ApplicationManager manager = ApplicationManager.getInstance();
        assertTrue(manager.isInitialized());
        assertEquals("http://127.0.0.1:18089/", ConfigurationHandler.getInstance().getConfigurationItem().getUrl());
    }
}
