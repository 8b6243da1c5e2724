/*
 * Shows the app's modal dialogs (help, chart help, legal text, a single error dialog and a single
 * no-match dialog) on behalf of whichever Activity was last attached. Callers attach an Activity
 * with setActivity and then send Messages whose arg1 selects the dialog; every message is ignored
 * while no Activity is attached. The error and no-match dialogs are tracked in their own fields,
 * so a second request for the same kind is dropped while one is open. The button and dismiss
 * callbacks clear those fields and, in some paths, detach the Activity, which means later messages
 * need setActivity again. CHECK_DIALOGS closes whatever is tracked.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.activity.ChartActivity;
import com.sonyericsson.trackid3.client.activity.HistoryActivity;
import com.sonyericsson.trackid3.client.activity.MainActivity;
import com.sonyericsson.trackid3.client.activity.RecognitionActivity;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.utils.SoundUtils;
import com.sonyericsson.trackid3.client.utils.UserInteraction;

/**
 * Handler that builds and shows the dialogs on the thread of its Looper, keeping references so the
 * dialogs can later be dismissed together.
 */
public class MenuHandler extends Handler {

    /* Only used for development */
    private static final boolean DOLOG = false;

    /**
     * This message is used to help dialog.
     */
    public static final int SHOW_HELP = 2;

    /**
     * This message is used to the legal dialog.
     */
    public static final int SHOW_LEGAL = 3;

    /**
     * This message is used to show error dialog.
     */
    public static final int SHOW_ERROR = 4;

    /**
     * This message is used to chart help dialog.
     */
    public static final int SHOW_CHART_HELP = 5;

    /**
     * This message is used to no match dialog.
     */
    public static final int SHOW_NO_MATCH = 6;

    /**
     * This message is used to check the dialog.
     */
    public static final int CHECK_DIALOGS = 7;

    /**
     * The single error dialog. While it is non-null, further SHOW_ERROR messages are dropped. It
     * is cleared when it closes, by the default dismiss listener or through setDialogNull.
     */
    private AlertDialog mDialog = null;

    /**
     * The single no-match dialog. While it is non-null, further SHOW_NO_MATCH messages are
     * dropped; its dismiss listener sets it back to null. It is also checked by the error dialog's
     * OK button to decide whether to detach the Activity.
     */
    private AlertDialog mNoMatchDialog = null;

    /**
     * The most recent help, chart help or legal dialog. Each new request overwrites it without
     * dismissing the previous one, and nothing sets it back to null, so CHECK_DIALOGS dismisses
     * only the latest one.
     */
    private AlertDialog mOtherDialogs = null;

    /**
     * Activity used as the dialog context and as the target of follow-up actions. While it is
     * null, handleMessage does nothing, and several callbacks set it to null on purpose to stop
     * further dialogs.
     */
    private Activity mActivity;

    /**
     * Interface definition for a callback to be invoked when the dialog is
     * dismissed.
     */
    private OnDismissListener mOnDismissListener;

    /**
     * Default contructor.
     */
    public MenuHandler() {
    }

    /**
     * Dispatches on msg.arg1, not msg.what, so senders must put the SHOW_ or CHECK_ code in arg1.
     * Unknown codes fall through the switch with no effect.
     */
    @Override
    public void handleMessage(Message msg) {
        log("Message: " + msg.arg1);
        // All branches dereference mActivity, so a detached handler silently drops the message
        // instead of failing.
        if (mActivity != null) {
            switch (msg.arg1) {
                case SHOW_CHART_HELP:
                case SHOW_HELP: {
                    // Set dialog message
                    String text = null;
                    // Both help variants share one dialog path and differ only in the text. Lines
                    // are joined in pairs: a single newline inside a pair and a blank line between
                    // pairs.
                    if (msg.arg1 == SHOW_CHART_HELP) {
                        text = mActivity.getString(R.string.ti_dialog_chart_help_1_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_2_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_3_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_4_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_5_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_6_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_7_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_8_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_9_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_chart_help_10_txt);
                    } else {
                        text = mActivity.getString(R.string.ti_dialog_help_1_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_help_2_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_help_3_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_help_4_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_help_5_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_help_6_txt) + "\n\n"
                                + mActivity.getString(R.string.ti_dialog_help_7_txt) + "\n"
                                + mActivity.getString(R.string.ti_dialog_help_8_txt);
                    }
                    // The text is wrapped in a scrolling, linkified view rather than set as the
                    // dialog message, so long help can scroll and web addresses in it can be
                    // tapped.
                    ScrollView scroll = linkifyText(mActivity, text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.ti_dialog_help_title_txt).setView(scroll);
                    mOtherDialogs = builder.create();
                    // In right-to-left markets the default title is replaced with an inflated
                    // title layout. The same title string is applied to the layout's title
                    // TextView.
                    if (MarketHelper.getInstance().isReverseWritting()) {
                        LayoutInflater inflater = (LayoutInflater) mActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View title = inflater.inflate(R.layout.ti_dialog_title, null);
                        TextView textView = (TextView)title.findViewById(R.id.title);
                        textView.setText(R.string.ti_dialog_help_title_txt);
                        mOtherDialogs.setCustomTitle(title);
                    }
                    // A finishing Activity cannot host a new window, so the dialog is built but
                    // not shown. mOtherDialogs still refers to it.
                    if (!mActivity.isFinishing()) {
                        // Only the chart help dialog gets a dismiss listener. Closing it returns a
                        // ChartActivity to STATE_C_LOAD; the instanceof check makes it a no-op for
                        // any other Activity.
                        if (msg.arg1 == SHOW_CHART_HELP) {
                            mOtherDialogs.setOnDismissListener(new OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (mActivity != null
                                            && mActivity instanceof ChartActivity) {
                                        ((ChartActivity)mActivity).setCurrentState(ChartActivity.STATE_C_LOAD);
                                    }
                                }
                            });
                        }
                        // Outside taps are ignored, so the dialog closes only through back or a
                        // dismiss call.
                        mOtherDialogs.setCanceledOnTouchOutside(false);
                        mOtherDialogs.show();
                    }
                    break;
                }
                // Same flow as help: resource strings are joined, linkified, wrapped in a scroll
                // view, given an RTL title when needed and shown if the Activity is alive. Unlike
                // help, the dismiss listener is attached here unconditionally.
                case SHOW_LEGAL: {
                    // Set dialog message
                    String text = mActivity.getString(R.string.ti_dialog_legal_1_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_legal_2_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_legal_3_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_legal_4_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_legal_5_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_legal_6_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_legal_7_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_legal_8_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_legal_9_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_0_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_1_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_2_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_3_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_4_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_5_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_6_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_7_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_8_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_9_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_10_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_11_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_12_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_13_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_14_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_15_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_16_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_17_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_18_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_19_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_20_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_21_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_22_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_23_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_24_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_25_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_26_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_27_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_28_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_29_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_30_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_31_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_32_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_33_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_34_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_35_txt) + "\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_36_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_37_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_38_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_39_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_os_license_40_txt) + "\n\n"
                            + mActivity.getString(R.string.ti_dialog_legal_10_txt);
                    ScrollView scroll = linkifyText(mActivity, text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(R.string.ti_dialog_legal_title_txt).setView(scroll);
                    mOtherDialogs = builder.create();
                    if (MarketHelper.getInstance().isReverseWritting()) {
                        LayoutInflater inflater = (LayoutInflater) mActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View title = inflater.inflate(R.layout.ti_dialog_title, null);
                        TextView textView = (TextView)title.findViewById(R.id.title);
                        textView.setText(R.string.ti_dialog_legal_title_txt);

                        mOtherDialogs.setCustomTitle(title);
                    }
                    if (!mActivity.isFinishing()) {
                        // Closing the legal dialog from a ChartActivity also moves it to
                        // STATE_C_LOAD; from any other Activity the listener does nothing.
                        mOtherDialogs.setOnDismissListener(new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (mActivity != null
                                        && mActivity instanceof ChartActivity) {
                                    ((ChartActivity)mActivity).setCurrentState(ChartActivity.STATE_C_LOAD);
                                }
                            }
                        });

                        mOtherDialogs.setCanceledOnTouchOutside(false);
                        mOtherDialogs.show();
                    }
                    break;
                }

                // msg.obj is the error text. String.valueOf turns any object into text, and turns
                // null into the literal "null" rather than failing.
                case SHOW_ERROR: {
                    // Only one error dialog at a time: while mDialog is non-null, new error
                    // messages are dropped without being queued.
                    if (mDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        // The RTL variant uses a right-aligned, 18-size TextView as the dialog
                        // view instead of the standard message.
                        if (MarketHelper.getInstance().isReverseWritting()) {
                            TextView textView = new TextView(mActivity.getApplicationContext());
                            textView.setText(String.valueOf(msg.obj));
                            textView.setTextSize(18);
                            textView.setGravity(Gravity.RIGHT);
                            builder.setView(textView);
                        } else {
                            builder.setMessage(String.valueOf(msg.obj));
                        }
                        // OK acts only when UserInteraction allows it; otherwise the tap has no
                        // effect here.
                        builder.setPositiveButton(R.string.ti_button_ok_txt,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        // Dismiss dialog
                                        if (UserInteraction.getInstance()
                                                .isAllowedToExecute()) {
                                            // Clears mDialog so the next SHOW_ERROR can show a
                                            // dialog.
                                            if (mDialog != null) {
                                                mDialog.dismiss();
                                                mDialog = null;
                                            }

                                            // The Activity is detached only when no no-match
                                            // dialog is still tracked, so an open no-match dialog
                                            // keeps its Activity for its Try again button.
                                            if (mNoMatchDialog == null) {
                                                mActivity = null;
                                            }
                                        }
                                    }
                                });

                        mDialog = builder.create();
                        // A listener supplied through setOnDismissListener replaces the default
                        // one. With it, mDialog is cleared only by the OK path, setDialogNull or
                        // CHECK_DIALOGS.
                        if (mOnDismissListener != null) {
                            mDialog.setOnDismissListener(mOnDismissListener);
                        } else {
                            // Default listener: clearing mDialog on any dismissal lets the next
                            // error be shown. The isAllowedToExecute result is ignored here.
                            mDialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    UserInteraction.getInstance()
                                            .isAllowedToExecute();
                                    // Back, or OK while taps are refused, closes the dialog too.
                                    setDialogNull();
                                }
                            });
                        }

                        // If the Activity is finishing, the dialog is never shown and mDialog is
                        // reset so it does not block later errors.
                        if (!mActivity.isFinishing()) {
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        } else {
                            mDialog = null;
                        }
                    }
                    break;
                }

                // msg.obj must be an Object[] with at least two String elements: the message at
                // index 0 and a web track page at index 1. They are shown separated by a blank
                // line, for example "No match" and a page address give "No match\n\n" followed by
                // the address.
                case SHOW_NO_MATCH: {
                    if (mNoMatchDialog == null) {
                        Object[] vec = (Object[])msg.obj;
                        String message = (String)vec[0];
                        String webtrackpage = (String)vec[1];
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        // The RTL variant uses a custom right-aligned TextView with white 18-size
                        // text and 5-pixel padding in place of the standard message.
                        if (MarketHelper.getInstance().isReverseWritting()) {
                            TextView textView = new TextView(mActivity);

                            textView.setText(message + "\n\n" + webtrackpage);
                            textView.setTextSize(18);
                            textView.setPadding(5, 5, 5, 5);
                            textView.setTextColor(Color.WHITE);
                            textView.setGravity(Gravity.RIGHT);

                            builder.setView(textView);
                        } else {
                            builder.setMessage(message + "\n\n" + webtrackpage);
                        }

                        // Try again restarts recognition, and it does so only when UserInteraction
                        // allows the tap.
                        builder.setPositiveButton(R.string.ti_button_tryagain_txt,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        // Dismiss dialog
                                        if (mActivity == null
                                                && mNoMatchDialog != null) {
                                            mNoMatchDialog.dismiss();
                                        }
                                        if (UserInteraction.getInstance()
                                                .isAllowedToExecute()) {
                                            // The restart path depends on the device class. Small
                                            // devices launch RecognitionActivity for result with
                                            // request code 1. Otherwise the Activity is cast to
                                            // HistoryActivity, so on other devices this dialog
                                            // must be requested from a HistoryActivity.
                                            if (MainActivity.isSmallDevice()) {
                                                log("startRecognition");
                                                Intent intent = new Intent(
                                                        mActivity
                                                                .getApplicationContext(),
                                                        RecognitionActivity.class);
                                                mActivity.startActivityForResult(intent, 1);
                                            } else {
                                                ((HistoryActivity)mActivity)
                                                        .restartRecognition();
                                            }
                                            // Dismissing fires the dismiss listener, which sets
                                            // mNoMatchDialog back to null.
                                            mNoMatchDialog.dismiss();

                                            if (mNoMatchDialog == null) {
                                                mActivity = null;
                                            }
                                        }
                                    }
                                });

                        // mNoMatchDialog is assigned before the isFinishing check, and cleared
                        // again when the dialog is not shown.
                        mNoMatchDialog = builder.create();
                        // The dismiss listener is attached only when the dialog is shown. A
                        // finishing Activity gets no dialog, and the field is reset so later
                        // no-match messages are not blocked.
                        if (!mActivity.isFinishing()) {
                            mNoMatchDialog
                                    .setOnDismissListener(new OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            mNoMatchDialog = null;
                                        }
                                    });
                            mNoMatchDialog.setCanceledOnTouchOutside(false);
                            mNoMatchDialog.show();
                            // The failure sound plays only when the dialog is actually shown.
                            SoundUtils.playFailureSound(mActivity.getApplicationContext());
                        } else {
                            mNoMatchDialog = null;
                        }
                    }
                    break;
                }

                // Closes every tracked dialog, for example when the attached Activity is going
                // away.
                case CHECK_DIALOGS: {
                    log("CHECK_DIALOGS");
                    if (mDialog != null) {
                        // Replaces any caller-supplied dismiss listener with one that only clears
                        // mDialog, so the caller's listener is not invoked for this dismissal.
                        mDialog.setOnDismissListener(new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setDialogNull();
                            }
                        });
                        mDialog.dismiss();
                    }

                    // After dismissing the no-match or help/legal dialog the Activity is detached,
                    // so later messages are ignored until setActivity is called again.
                    if (mNoMatchDialog != null) {
                        mNoMatchDialog.dismiss();
                        mActivity = null;
                    }

                    // Because mOtherDialogs is never reset, this branch runs and detaches the
                    // Activity whenever any help or legal dialog has been built through this
                    // handler, even if it is already closed.
                    if (mOtherDialogs != null) {
                        log("Dismiss legal/help dialogs");
                        mActivity = null;
                        mOtherDialogs.dismiss();
                    }
                    break;
                }
            }
        } else {
            log("Activity is null");
        }
    }

    /**
     * Builds a vertical ScrollView holding one TextView. Web URLs in str become clickable spans,
     * and LinkMovementMethod makes taps on them open the link. The text is 18-size and white, with
     * 15 pixels of right padding that keeps it clear of the always-visible scrollbar. MarketHelper
     * applies its directionality setting to the scroll view.
     */
    public ScrollView linkifyText(Context activity, String str) {
        ScrollView svMessage = new ScrollView(activity);
        TextView tvMessage = new TextView(activity);
        SpannableString spanText = new SpannableString(str);
        Linkify.addLinks(spanText, Linkify.WEB_URLS);
        tvMessage.setText(spanText);
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
        tvMessage.setTextSize(18);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setPadding(0, 0, 15, 0);
        MarketHelper.getInstance().setAutoDirectionality(svMessage);
        svMessage.setPadding(14, 2, 12, 12);
        svMessage.setScrollbarFadingEnabled(false);
        svMessage.addView(tvMessage);
        return svMessage;
    }

    /**
     * Must be called before sending messages. It is also the only way to reattach after a callback
     * or CHECK_DIALOGS has set mActivity to null.
     */
    public void setActivity(Activity activity) {
        log("setActivity " + activity);
        mActivity = activity;
    }

    /**
     * Set this before SHOW_ERROR to take effect; it applies to error dialogs created afterwards,
     * not to one already showing.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Lets a caller-supplied dismiss listener release the error slot, because that listener
     * replaces the default one that would otherwise clear mDialog.
     */
    public void setDialogNull() {
        mDialog = null;
    }

    /* Only used for development */
    private void log(String msg) {
    }
}
