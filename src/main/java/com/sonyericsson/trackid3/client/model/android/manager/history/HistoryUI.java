/*
 * Declares the two callbacks a history UI receives: a history Cursor, or a message string.
 */
package com.sonyericsson.trackid3.client.model.android.manager.history;

import android.database.Cursor;

/**
 * The <code>HistoryUI</code> interface
 */
public interface HistoryUI {

    void historyLoaded(Cursor historyCursor);

    void historyEmpty(String message);

}
