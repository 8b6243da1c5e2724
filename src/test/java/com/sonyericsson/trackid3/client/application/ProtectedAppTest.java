package com.sonyericsson.trackid3.client.application;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtectedAppTest {

    /** The licence check stays in force: Robolectric's device is not made by Sony. */
    @Test
    public void refusesADeviceNotMadeBySony() {
        assertThrows(ProtectedApp.ApplicationConstructorException.class, ProtectedApp::new);
    }
}
