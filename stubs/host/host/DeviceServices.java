// Binds the device's stand-in services (credential manager, generic install service) in Robolectric.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sonyericsson.credentialmanagerservice.ICredentialManagerIpcService;

import org.robolectric.shadows.ShadowPackageManager;

public final class DeviceServices {

    private static final String INSTALLER = "com.sonyericsson.genericinstaller.android.GenericInstallService";

    /**
     * Binds both services for the intent actions the app binds them with, and installs the
     * install service for its action, as the app looks it up before binding.
     * @return the install service, which records what it installs
     */
    public static GenericInstallService bind(Application app) throws Exception {
        String credentialManager = ICredentialManagerIpcService.class.getName();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(credentialManager),
                new ComponentName("com.sonyericsson.credentialmanagerservice", credentialManager),
                new CredentialManagerService());
        GenericInstallService installer = new GenericInstallService();
        ComponentName component = new ComponentName("com.sonyericsson.genericinstaller.android", INSTALLER);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(INSTALLER));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(INSTALLER), component,
                installer);
        return installer;
    }
}
