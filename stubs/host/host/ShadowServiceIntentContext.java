// Stands in for the device's service binding: it accepts the service intents the app binds by action.
package host;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The app binds the credential manager and the installer by action, as the devices it was made
 * for allowed; Robolectric refuses every implicit service intent.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceIntentContext extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
    }
}
