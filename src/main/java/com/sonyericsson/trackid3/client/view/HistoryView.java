/*
 * Eagerly created singleton that forwards history manager callbacks to the history screen through
 * a HistoryViewHandler built in init, which must run before either callback. Besides the handler
 * message, an empty history also calls WidgetService.empty. A loaded cursor is also handed to
 * HistoryActivity.setHistoryItems.
 */
package com.sonyericsson.trackid3.client.view;

import android.database.Cursor;

import com.sonyericsson.trackid3.client.activity.HistoryActivity;
import com.sonyericsson.trackid3.client.model.android.manager.history.HistoryUI;
import com.sonyericsson.trackid3.client.utils.MessageUtils;
import com.sonyericsson.trackid3.client.view.handler.HistoryViewHandler;
import com.sonyericsson.trackid3.client.widget.WidgetService;

public class HistoryView implements HistoryUI {
    private static final boolean DOLOG = false;
    private static final String TAG = HistoryView.class.getSimpleName();
    private HistoryViewHandler mHistoryViewHandler;
    private static HistoryView mInstance = new HistoryView();

    public static HistoryView getInstance() {
        return mInstance;
    }

    private HistoryView() {

    }

    public void init(HistoryActivity historyActivity) {

        mHistoryViewHandler = new HistoryViewHandler(historyActivity);
    }

    public void close() {

    }

    @Override
    public void historyEmpty(String text) {
        log("historyEmpty-arg0:" + text);
        mHistoryViewHandler.sendMessage(MessageUtils.getMessage(
                HistoryViewHandler.HISTORY_EMPTY, text));
        // The widget is told on every empty result, separately from the handler message.
        WidgetService.empty();
    }

    @Override
    public void historyLoaded(Cursor cursor) {
        log("historyLoaded");
        mHistoryViewHandler.sendMessage(MessageUtils.getMessage(
                HistoryViewHandler.HISTORY_LOADED, cursor));
        // The same Cursor reference goes into the message and to the static setter.
        HistoryActivity.setHistoryItems(cursor);

    }

    private void log(String msg) {
    }

}
