package com.sonyericsson.trackid3.client.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.SHA1;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import device.Device;
import device.Screen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** What a user does on the app's screens. */
final class Steps {

    private Steps() {
    }

    /**
     * Starts the app from the launcher, once initialised (the app keeps its model in statics that
     * outlive a test), and waits for its tabs; it then has set up what its screens share (error
     * messages, market, toasts).
     */
    static MainActivity start() {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Device.idleUntil(() -> main.findViewById(R.id.tab_container) != null);
        Screen.settle();
        return main;
    }

    /**
     * The backend knows this SIM's user and matches these tones for it, a second apart, as it does
     * for the hello and fingerprint requests that the app sends from another phone.
     */
    static void heardElsewhere(int... hz) throws Exception {
        String base = ConfigurationHandler.getInstance().getConfigurationItem().getUrl();
        String hello = post(base + "hello", "<deviceHello><sim id=\"" + SHA1.encode(Device.IMSI) + "\" mcc=\""
                + Device.MCC + "\" mnc=\"" + Device.MNC + "\" /></deviceHello>");
        String token = hello.replaceAll("(?s).*token=\"([^\"]*)\".*", "$1");
        for (int tone : hz) {
            Thread.sleep(1000);
            post(base + "recognize", "<recognitionRequest token=\"" + token + "\" ><fingerprint>"
                    + Base64.getEncoder().encodeToString(("FPX1 freq=" + tone + " silent=0").getBytes())
                    + "</fingerprint></recognitionRequest>");
        }
    }

    private static String post(String url, String xml) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** The history tab once the charts tab has restored what the backend holds for this SIM. */
    static HistoryActivity restored(int rows) {
        HistoryActivity history = open(HistoryActivity.class);
        chart();
        Device.idleUntil(() -> history.getListAdapter().getCount() == rows);
        return history;
    }

    /** Opens the screen that the intent names, as the platform starts it. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the charts tab from its own intent, as MainActivity builds it. */
    static ChartActivity chartTab() {
        return open(ChartActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class)
                .putExtra("STATE", 0).putExtra("ChartTimeoutSeconds", 60));
    }

    /** The charts tab once it shows a chart. */
    static ChartActivity chart() {
        ChartActivity chart = chartTab();
        Device.idleUntil(() -> chart.getListAdapter() != null);
        return chart;
    }

    /**
     * Chooses a country in the chart's region menu and waits for its chart.
     *
     * @return what the screen showed with the list of regions
     */
    static String region(ChartActivity chart, String country) {
        menu(chart, R.id.select_region);
        Device.idleUntil(() -> Screen.of(chart).contains("[row] " + country));
        String regions = Screen.of(chart);
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int row = 0;
        while (!countries.getAdapter().getItem(row).toString().equals(country)) {
            row++;
        }
        int pick = row;
        tap(() -> countries.performItemClick(null, pick, 0), () -> Screen.of(chart).contains(" - " + country));
        return regions;
    }

    /** Track details as the chart opens them for a row. */
    static TrackDetailsActivity details(int chartRow) {
        return details(chart(), chartRow);
    }

    /** Opens track details from the chart's row and waits for what they load. */
    static TrackDetailsActivity details(ChartActivity chart, int row) {
        TrackDetailsActivity details = open(TrackDetailsActivity.class,
                tap(chart, () -> chart.getListView().performItemClick(null, row, 0)));
        Screen.settle();
        return details;
    }

    /** Opens artist info from track details once they have loaded it. */
    static ArtistInfoActivity artist(TrackDetailsActivity details) {
        View row = action(details, "Artist info");
        Device.idleUntil(row.findViewById(R.id.action_label)::isEnabled);
        return open(ArtistInfoActivity.class, tap(details, row::performClick));
    }

    /**
     * Taps until the screen takes the tap (the app ignores one that follows another too soon) and
     * returns the intent it starts.
     */
    static Intent tap(Activity screen, Runnable tap) {
        Intent[] next = new Intent[1];
        tap(tap, () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps until the tap is taken, which the condition tells. */
    static void tap(Runnable tap, BooleanSupplier taken) {
        Device.idleUntil(() -> {
            tap.run();
            return taken.getAsBoolean();
        });
    }

    static void menu(Activity screen, int item) {
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the screen show what follows. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the alert dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an app on the device whose activity takes what the filter matches. */
    static void install(String label, String activity, IntentFilter filter) {
        ComponentName component = ComponentName.unflattenFromString(activity);
        PackageInfo app = new PackageInfo();
        app.packageName = component.getPackageName();
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        device.installPackage(app);
        device.addActivityIfNotPresent(component);
        device.addIntentFilterForActivity(component, filter);
    }

    /** A filter for the action, as an app declares one to be started by it. */
    static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** A filter for an app's entry in the launcher. */
    static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    /** Picks a row of the chooser shown last by its text. */
    static void pick(String row) {
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View view = rows.getAdapter().getView(i, null, rows);
            TextView label = view instanceof TextView ? (TextView) view : view.findViewById(R.id.twitter_title);
            if (label.getText().toString().equals(row)) {
                rows.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(row + " not offered");
    }

    /** The row of an action on the track details, found by its label. */
    static View action(TrackDetailsActivity details, String label) {
        ViewGroup actions = details.findViewById(R.id.play_actions_list);
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView text = actions.getChildAt(i).findViewById(R.id.action_label);
            if (text != null && text.getText().toString().equals(label)) {
                return actions.getChildAt(i);
            }
        }
        return null;
    }
}
