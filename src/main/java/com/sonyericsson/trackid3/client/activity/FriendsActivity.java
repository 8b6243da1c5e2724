/*
 * Shows the friends screen by inflating the friends layout on creation, with no further behavior.
 */
package com.sonyericsson.trackid3.client.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sonyericsson.trackid3.client.R;

public class FriendsActivity extends Activity{

    public void onCreate(Bundle icicle) {
        // Android throws if an activity's onCreate skips the super call.
        super.onCreate(icicle);
        setContentView(R.layout.friends);
    }
}
