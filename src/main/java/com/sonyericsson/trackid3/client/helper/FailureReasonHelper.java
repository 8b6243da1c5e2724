/*
 * Cycles through four localized hints for a failed recognition, keeping the next index in Storage
 * under one key so the cycle carries over between instances and calls. Each call returns the hint
 * at the stored index and stores that index plus one.
 */
package com.sonyericsson.trackid3.client.helper;

import android.content.Context;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;

import java.util.Vector;

public class FailureReasonHelper {

    private static final String KEY_RECOGNITION_FAILURE_REASON = "recognitionFailureReason";

    private final Vector<String> failureStrings;

    private final Context mActivity;

    public FailureReasonHelper(Context activity) {
        mActivity = activity;
        failureStrings = new Vector<String>();
        failureStrings.add(activity.getString(R.string.ti_textview_recognition_failure_reason_1_txt));
        failureStrings.add(activity.getString(R.string.ti_textview_recognition_failure_reason_2_txt));
        failureStrings.add(activity.getString(R.string.ti_textview_recognition_failure_reason_3_txt));
        failureStrings.add(activity.getString(R.string.ti_textview_recognition_failure_reason_4_txt));
    }

    public String getRecognitionFailureReasonString() {
        int i = getRecognitionFailureReason();
        // After the fourth hint, index 4 is stored; the next call resets it to 0, so the order
        // runs 0, 1, 2, 3, 0.
        if (i > 3) {
            i = 0;
        }
        String result = failureStrings.get(i);
        setRecognitionFailureReason(i + 1);
        return result;
    }

    private void setRecognitionFailureReason(int reason) {
        Storage.set(mActivity, KEY_RECOGNITION_FAILURE_REASON, reason);
    }

    private int getRecognitionFailureReason() {
        return Storage.getInt(mActivity, KEY_RECOGNITION_FAILURE_REASON);
    }

}
