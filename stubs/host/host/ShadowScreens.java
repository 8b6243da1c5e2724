// Stands in for the device's window management where Robolectric departs from it: tabs start their activities, and removeDialog dismisses.
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own tab shadows keep the tabs in a list apart from the layout and start no
 * activity, and its removeDialog forgets a dialog without closing it. These leave TabActivity,
 * TabHost and TabSpec to the platform, start each tab's activity once with its window going into
 * the tab content, and close a removed dialog.
 */
public final class ShadowScreens {

    @Implements(Activity.class)
    public static class Screen extends ShadowActivity {

        @Implementation
        @Override
        protected void removeDialog(int id) {
            Dialog dialog = getDialogById(id);
            if (dialog != null) {
                dialog.dismiss();
            }
            super.removeDialog(id);
        }
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Screen {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Activities {

        private final Map<String, Activity> started = new HashMap<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity activity = started.get(id);
            if (activity == null) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
                started.put(id, activity);
            }
            return activity.getWindow();
        }
    }
}
