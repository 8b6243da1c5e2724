/*
 * Starts the app from the launcher with the credential manager service bound to a stub that
 * refuses each credential request. It checks that the app shows an error dialog carrying the
 * stub's result code and finishes when OK is pressed. The stub is registered with the shadow
 * application before MainActivity is built, so that binding by the service's action reaches it.
 */
package com.sonyericsson.trackid3.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sonyericsson.credentialmanagerservice.CredentialManagerServiceTypes;
import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import device.Device;
import device.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {

    @Test
    public void refusedCredentialShowsTheErrorAndOkClosesTheApp() throws Exception {
        Device.setUp();
        String action = ICredentialManagerIpcService.class.getName();
        // Binding with an intent whose action is the interface's class name connects to this stub
        // under the credential manager's component name.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action), new ComponentName("com.sonyericsson.credentialmanagerservice", action),
                new ICredentialManagerIpcService.Stub() {
                    public int getCredential(String credentialId, String[] credential) {
                        // Every credential request fails with the service-error code, which the
                        // dialog shows in brackets before its message.
                        return CredentialManagerServiceTypes.RESULT_SERVICE_ERROR;
                    }
                });
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Device.idleUntil(() -> Screen.of(main).contains("dialog:"));
        Screen.assertShows(main, "[" + CredentialManagerServiceTypes.RESULT_SERVICE_ERROR
                + "] Something went wrong. Please try again later.", "OK");
        // android.R.id.button3 is the dialog's neutral button, which is the OK here.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        Device.idleUntil(main::isFinishing);
    }
}
