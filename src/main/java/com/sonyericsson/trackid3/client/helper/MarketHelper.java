/*
 * Singleton that answers region and layout questions: which market the phone's current network is
 * in, whether the default language is written right to left, and whether Facebook is enabled.
 * getMarket reads a comma-separated list of mobile country codes from the application config. It
 * returns CHINA when the first three characters of the network operator string equal one of them,
 * WORLD when none does, and UNAVALIABLE when the lookup throws. init(Context) supplies the context
 * it needs. setAutoDirectionality calls ViewGroup.setDirectionality by reflection with the
 * argument 1.
 */
package com.sonyericsson.trackid3.client.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class MarketHelper {

    private boolean             DOLOG               = false;
    private static MarketHelper sInstance           = new MarketHelper();

    /**
     * Language codes written right to left, compared exactly with Locale.getLanguage().
     */
    private static final String REVERSE_WRITE       = "ar,fa,iw";

    /*
     * China Market properties
     */
    private boolean             mFacebookEnabled    = true;
    private static final String CHINA_MCCS          = "ChinaMCCs";
    public static final int     WORLD               = 0;
    public static final int     CHINA               = 1;
    public static final int     UNAVALIABLE         = 2;

    private Context             mContext;

    private Method              mSetDirectionality  = null;

    private MarketHelper() {
        try {
            // The lookup is done once; if the method is absent the field stays null and
            // setAutoDirectionality does nothing.
            mSetDirectionality = ViewGroup.class.getMethod("setDirectionality", Integer.TYPE);
        } catch (Exception e) {
            log("setDirectionality() is not available on phone.");
        }
    }

    public void setAutoDirectionality(ViewGroup v_group) {
        if (mSetDirectionality != null) {
            if (v_group != null) {
                try {
                    mSetDirectionality.invoke(v_group, 1);
                } catch (Exception e) {
                    log("error in run method setDirectionality()");
                }
            }
        }
    }

    public static MarketHelper getInstance() {
        return sInstance;
    }

    public void init(Context ctx) {
        mContext = ctx;
    }

    public int getMarket() {
        int currentMarket = WORLD;

        // List of China MCCs
        String pMcc = ApplicationManager.getInstance().getConfigProperty(CHINA_MCCS);
        String[] mcc_list = StringUtils.split(pMcc, ",");

        if (DOLOG) {
            for (int i = 0; i < mcc_list.length; i++) {
                log("Mcc read [" + i + "] : " + mcc_list[i]);
            }
        }

        try {
            // Current mcc
            TelephonyManager tel = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String current_mcc = "";
            String networkOperator = tel.getNetworkOperator();

            if (networkOperator != null) {
                // An operator string shorter than three characters, such as an empty one, makes
                // substring throw, and the catch below returns UNAVALIABLE; a null operator leaves
                // current_mcc empty, which matches only an empty list entry.
                current_mcc = networkOperator.substring(0, 3);
                log("Current mcc: " + current_mcc);
            }

            for (int i = 0; i < mcc_list.length; i++) {
                if (mcc_list[i].equals(current_mcc)) {
                    log("Returning CHINA");
                    return CHINA;
                }
            }

        } catch (Exception e) {
            // Any exception in the try, including a null mContext before init or a null telephony
            // service, gives UNAVALIABLE rather than WORLD.
            log("Returning UNAVALIABLE");
            return UNAVALIABLE;
        }

        log("Returning WORLD");
        return currentMarket;
    }

    public boolean isReverseWritting() {
        String currentLang = null;

        try {
            currentLang = Locale.getDefault().getLanguage();
        } catch (NullPointerException e) {
        }

        // The fallback "en" is not in REVERSE_WRITE, so a missing language reads as left to right.
        if (currentLang == null) {
            log("currentLang == null");
            currentLang = "en";
        }
        log("Current locale: " + currentLang);

        String[] reversedLangs = StringUtils.split(REVERSE_WRITE, ",");

        for (String reversedLang : reversedLangs) {
            if (reversedLang.equals(currentLang)) {
                return true;
            }
        }

        return false;
    }

    private void log(String message) {
        if (this.DOLOG) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    /**
     * Only stores the flag, which starts as true; within this class only isFacebookEnabled reads
     * it.
     */
    public void setFacebookEnabled(boolean state) {
        // Set Facebook button as enabled or disabled
        this.mFacebookEnabled = state;
    }

    public boolean isFacebookEnabled() {
        return this.mFacebookEnabled;
    }

}
