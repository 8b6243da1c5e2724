package device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a screen shows, as text: one line for each visible text, one line for each list row that
 * has text (its texts joined by " | "), then the texts of each dialog that it, or an activity in
 * one of its tabs, shows.
 */
public final class Screen {

    private Screen() {
    }

    public static String of(Activity activity) {
        StringBuilder out = new StringBuilder();
        walk(activity.getWindow().getDecorView(), out, "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // a dialog of this activity or of one shown inside it, in a tab
            View owner = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : null;
            while (owner != null && owner != activity.getWindow().getDecorView()) {
                owner = owner.getParent() instanceof View ? (View) owner.getParent() : null;
            }
            if (dialog.isShowing() && owner != null) {
                out.append("dialog:\n");
                walk(dialog.getWindow().getDecorView(), out, "  ");
            }
        }
        return out.toString();
    }

    /**
     * Waits until the background tasks queued so far (the app runs them on the AsyncTask serial
     * executor) are done and what they posted back has run.
     */
    public static void settle() {
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        };
        marker.execute();
        Device.idleUntil(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Asserts that each of the lines, leaving out indents, is a line of what the activity shows. */
    public static void assertShows(Activity activity, String... lines) {
        String screen = of(activity);
        List<String> shown = Arrays.asList(screen.replaceAll("(?m)^ +", "").split("\n"));
        for (String line : lines) {
            Assert.assertTrue(line + " not in\n" + screen, shown.contains(line));
        }
    }

    private static void walk(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(indent).append(text).append('\n');
            }
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                walk(adapter.getView(i, null, (ViewGroup) view), row, "");
                if (row.length() > 0) {
                    out.append(indent).append("[row] ").append(row.toString().trim().replace("\n", " | ")).append('\n');
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), out, indent);
            }
        }
    }
}
