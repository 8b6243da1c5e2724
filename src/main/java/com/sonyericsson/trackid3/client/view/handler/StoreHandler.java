/*
 * Offers the user a choice of stores for a track, or explains why it cannot. showStores checks
 * airplane mode first and then a missing SIM, and in either case it hands an error text to a
 * MenuHandler instead of building a dialog. Otherwise it builds an AlertDialog that lists the
 * stores through a StoreAdapter, or shows a "no stores" message with one button. The built dialog
 * is kept in mAlert so that the button listener and killStoreDialog can dismiss it. isShowing is
 * raised when a dialog is built and lowered by its listeners or by killStoreDialog.
 */
package com.sonyericsson.trackid3.client.view.handler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.StoreAdapter;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.model.android.domain.AndroidStoreItem;
import com.sonyericsson.trackid3.client.model.android.helper.StoreHelper;
import com.sonyericsson.trackid3.client.model.domain.TrackItem;
import com.sonyericsson.trackid3.client.utils.MessageUtils;

import java.util.List;

/**
 * Shows the store selection dialog for a track.
 */
public class StoreHandler {
    private Activity mActivity;
    private MenuHandler mMenuHandler;
    /**
     * Last dialog created by showStores; the positive-button listener and killStoreDialog both
     * dismiss through this field.
     */
    private AlertDialog mAlert;
    /**
     * True from the moment showStores builds a dialog until a selection, cancel, confirm or
     * killStoreDialog clears it; exposed through isShowing().
     */
    private boolean isShowing;


    public StoreHandler(final Activity activity) {
        mActivity = activity;
        // Used only to route error texts (flight mode, no SIM) to the screen as SHOW_ERROR
        // messages.
        mMenuHandler = new MenuHandler();
    }

    /**
     * Shows the list of stores, or a message when no store is available.
     *
     * @param track {@link TrackItem} for which to show stores
     */
    public void showStores(final TrackItem track) {
        if (mActivity != null && track != null) {
            final StoreHelper storeHelper = new StoreHelper(mActivity);
            // The store list is fetched before the airplane-mode and SIM checks, so the helper is
            // queried even when an error ends up shown instead.
            final List<AndroidStoreItem> stores = storeHelper.getStores(track.getId());

            final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final TelephonyManager teleManager = (TelephonyManager) mActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // Airplane mode is on when the system setting equals 1; the default of 0 treats a
            // missing setting as off.
            boolean airplaneMode = Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            // Airplane mode is checked before the SIM, so with both conditions only the
            // flight-mode error is sent; MenuHandler gets the activity first so it can show the
            // message there.
            if (airplaneMode && mMenuHandler != null) {
                mMenuHandler.setActivity(mActivity);
                mMenuHandler.sendMessage(MessageUtils.getMessage(
                        MenuHandler.SHOW_ERROR,
                        (String) mActivity
                                .getText(R.string.ti_popup_error_msg_flightmode_txt)));
            } else if (teleManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                    && mMenuHandler != null) {
                // Reached only when airplane mode is off and the SIM state is SIM_STATE_ABSENT.
                mMenuHandler.setActivity(mActivity);
                mMenuHandler.sendMessage(MessageUtils.getMessage(
                        MenuHandler.SHOW_ERROR,
                        (String) mActivity
                                .getText(R.string.ti_popup_error_simcard_txt)));
            } else {
                // One or more stores give a selectable list; picking a row visits that store for
                // this track, and cancelling reports it to the helper.
                if (stores.size() > 0) {
                    isShowing = true;
                    builder.setTitle(mActivity.getString(R.string.ti_popup_title_select_store_txt));
                    final StoreAdapter adapter = new StoreAdapter(mActivity, stores);
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int item) {
                            // item is the clicked row position, resolved back to its store through
                            // the same adapter that drew the list.
                            final AndroidStoreItem storeItem = (AndroidStoreItem) adapter.getItem(item);
                            storeHelper.visitStore(storeItem, track);
                            isShowing = false;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // Cancelling, for example with the back key, passes the track id to
                            // StoreHelper.cancelStore so the helper learns no store was chosen.
                            storeHelper.cancelStore(track.getId());
                            isShowing = false;
                        }
                    });
                } else {
                    isShowing = true;
                    // In reverse-writing mode the message is a right-gravity TextView instead of
                    // the builder's standard message view.
                    if (MarketHelper.getInstance().isReverseWritting()) {
                        final TextView text = new TextView(mActivity.getApplicationContext());
                        text.setText(R.string.ti_popup_no_stores_txt);
                        text.setTextSize(18);
                        text.setGravity(Gravity.RIGHT);
                        builder.setView(text);
                    } else {
                        builder.setMessage(R.string.ti_popup_no_stores_txt);
                    }
                    builder.setPositiveButton(R.string.ti_button_yes_txt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // mAlert is assigned by builder.create() before show, so it
                                    // already refers to this dialog when the button can be
                                    // pressed.
                                    mAlert.dismiss();
                                    isShowing = false;
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            isShowing = false;
                        }
                    });
                }
                mAlert = builder.create();
                // The custom inflated title is used only for the store list in reverse-writing
                // mode; the no-stores dialog has no title.
                if (MarketHelper.getInstance().isReverseWritting() && stores.size() > 0) {
                    final LayoutInflater inflater = (LayoutInflater) mActivity
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.ti_dialog_title, null);
                    final TextView t = (TextView) layout.findViewById(R.id.title);
                    t.setText(R.string.ti_popup_title_select_store_txt);
                    mAlert.setCustomTitle(layout);
                }
                // Touches outside the dialog do not close it; the back key still cancels it and
                // fires the cancel listener.
                mAlert.setCanceledOnTouchOutside(false);
                // A finishing activity's window is being torn down, so the dialog is created but
                // not shown then.
                if (!mActivity.isFinishing()) {
                    mAlert.show();
                }
            }
        }
    }

    public void killStoreDialog() {
        // Only a dialog that is currently visible is dismissed, and only then is isShowing
        // cleared.
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
            isShowing = false;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }
}
