package start;

import android.content.Intent;
import android.widget.TabHost;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.MainActivity;

import device.Backend;
import device.Device;
import device.Screen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the backend stand-in runs, the device is set up, the launcher starts MainActivity,
 * and once it is initialised what it shows is printed, its history tab and then its charts tab.
 * Run by {@code mvn -B -q test -Dtest=StartExample}; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Device.idleUntil(() -> main.findViewById(R.id.tab_container) != null || Screen.of(main).contains("dialog:"));
        Screen.settle();
        TabHost tabs = main.getTabHost();
        print(main, tabs);
        if (tabs.getTabWidget().getTabCount() > 1) {
            main.findViewById(R.id.tab_selector_charts).performClick();
            Screen.settle();
            // the chart may still be on its way once the queued tasks are done
            Device.idleUntil(() -> Screen.of(main).contains("[row]") || Screen.of(main).contains("dialog:"));
            print(main, tabs);
        }
    }

    private static void print(MainActivity main, TabHost tabs) {
        System.out.println("=== MainActivity: " + tabs.getTabWidget().getTabCount() + " tabs, showing "
                + tabs.getCurrentTabTag() + " ===");
        System.out.print(Screen.of(main));
    }
}
