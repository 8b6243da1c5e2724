/*
 * Shows the recorded history list under a header row and at once asks the user to confirm deleting
 * every entry. onCreate fills a HistoryListAdapter from the cursor given by HistoryActivity and
 * then opens the confirmation dialog. Yes sets the RESULT_DELETE_ALL result before the dialog
 * closes, and any closing of the dialog finishes the activity. The caller therefore learns the
 * user's choice only through the result code.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.adapter.HistoryListAdapter;
import com.sonyericsson.trackid3.client.helper.MarketHelper;
import com.sonyericsson.trackid3.client.utils.ThemeSelector;

/**
 * Activity that allows the user to confirm if he would like to delete all recorded history entries.
 */
public class HistoryDeleteActivity extends ListActivity {
    private static final boolean DOLOG = false;

    /**
     * The History Adapter.
     */
    private HistoryListAdapter mHistoryAdapter;

    /**
     * History Cursor with items to Delete.
     */
    private Cursor cursor;

    /**
     * Pop up for user to confirm the delete of all History Items.
     */
    private AlertDialog mDialog = null;

    /**
     * Sets up the history list and shows the delete confirmation.
     * 
     * @param theBundle The saved instance state.
     */
    @Override
    protected void onCreate(final Bundle theBundle) {

        ThemeSelector.setTheme(this);
        super.onCreate(theBundle);

        log("onCreate: ");

        setContentView(R.layout.history_delete);

        if (MarketHelper.getInstance().isReverseWritting()) {
            // In right-to-left markets the window title is right-aligned; the null check covers
            // windows that have no such title view.
            final TextView title = (TextView)getWindow().findViewById(android.R.id.title);
            
            if (title != null) {
                title.setGravity(Gravity.RIGHT);
            }
        }

        // Add Header to list view
        View header = View.inflate(this, R.layout.delete_all_layout_row, null);
        // The header is added before setListAdapter because ListView requires header views to be
        // added before the adapter is set on older platform versions.
        getListView().addHeaderView(header);

        // The adapter starts with no cursor, so the count logged next reflects an empty adapter
        // until changeCursor supplies the history rows.
        mHistoryAdapter = new HistoryListAdapter(getApplicationContext(),
                R.layout.history_delete_row, null);

        log("Itens count: " + mHistoryAdapter.getCount());

        setListAdapter(mHistoryAdapter);

        cursor = HistoryActivity.getHistoryItems();
        mHistoryAdapter.changeCursor(cursor);

        ((HistoryListAdapter) getListAdapter()).changeCursor(cursor);
        ((HistoryListAdapter) getListAdapter()).notifyDataSetChanged();

        showDeleteConfirmation();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When MainActivity reports auto start as enabled, the activity closes on resume,
        // including the first resume after onCreate.
        if (MainActivity.isAutoStartEnabled()) {
            finish();
        }
    }

    /**
     * Debug log; does nothing.
     */
    private void log(final String log) {
    }

    /**
     * Pop up to user asking for confirmation for this action.
     */
    private void showDeleteConfirmation() {

        // Yes, No and the back key all dismiss the dialog, so this listener is the single place
        // where the activity finishes.
        final DialogInterface.OnDismissListener dismiss = new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialog) {
                finish();
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (MarketHelper.getInstance().isReverseWritting()) {

            // Right-to-left markets get a custom right-aligned TextView in place of the builder's
            // standard message.
            final TextView message = new TextView(getApplicationContext());
            message.setText(R.string.ti_popup_delete_all_confirmation_txt);
            message.setTextSize(18);
            message.setGravity(Gravity.RIGHT);

            builder.setView(message);

        } else {
            builder.setMessage(R.string.ti_popup_delete_all_confirmation_txt);
        }

        builder.setPositiveButton(R.string.ti_button_yes_txt, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                // The result has to be set before dismiss, because dismissing triggers finish
                // through the listener; No leaves the default RESULT_CANCELED.
                setResult(HistoryActivity.RESULT_DELETE_ALL);
                mDialog.dismiss();
            }

        });

        builder.setNegativeButton(R.string.ti_button_no_txt, new AlertDialog.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {

                mDialog.dismiss();

            }

        });

        if (builder != null) {
            mDialog = builder.create();
            mDialog.setOnDismissListener(dismiss);
            // Touching outside is ignored, but the dialog stays cancelable by the back key, which
            // also ends in finish.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

    }

}
