/*
 * Binds a stub credential service in place of the real one and has it answer every credential
 * request with a service error. The test then checks that initialisation reports that code and
 * leaves the manager uninitialised. The stub records each credential id it is asked for, so the
 * test can also check that exactly two distinct ids were tried.
 */
package com.sonyericsson.trackid3.client.model.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sonyericsson.credentialmanagerservice.CredentialManagerServiceTypes;
import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import device.Device;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CredentialFailureTest {

    @Test
    public void initFailsWithTheServiceCodeWhenNeitherClientIdHasACredential() throws Exception {
        Device.setUp();
        // LinkedHashSet keeps the ids in the order they were asked and drops repeats, so a retry
        // of the same id does not raise the count checked against 2.
        final Set<String> asked = new LinkedHashSet<String>();
        String action = ICredentialManagerIpcService.class.getName();
        // Robolectric's application shadow makes a bindService call for this action intent connect
        // to the stub under the given component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action), new ComponentName("com.sonyericsson.credentialmanagerservice", action),
                new ICredentialManagerIpcService.Stub() {
                    public int getCredential(String credentialId, String[] credential) {
                        asked.add(credentialId);
                        return CredentialManagerServiceTypes.RESULT_SERVICE_ERROR;
                    }
                });

        Exception failure = Device.init();
        // Only the message up to and including its first colon is compared, so the text after the
        // "code:" prefix is free to vary.
        assertEquals(CredentialManagerServiceTypes.RESULT_SERVICE_ERROR + ":",
                failure.getMessage().substring(0, failure.getMessage().indexOf(':') + 1));
        assertEquals(2, asked.size());
        assertFalse(ApplicationManager.getInstance().isInitialized());
    }
}
