// Stands in for the device's Facebook proxy service: Facebook is enabled when the device holds a Facebook account.
package com.sonyericsson.facebook.proxy;

import android.accounts.AccountManager;
import android.content.Context;

public class SemcFacebook {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    public boolean isEnabled(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE).length > 0;
    }
}
