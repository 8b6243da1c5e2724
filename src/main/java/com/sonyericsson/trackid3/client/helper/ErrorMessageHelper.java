/*
 * Turns string error codes into localized messages. One eagerly created instance holds a map that
 * init(Activity) fills from string resources, and getParsedErrorMessage looks a code up there. A
 * code with no entry falls back to the generic text with the code in brackets in front. init must
 * run first: before it the map is empty and the generic text is null, so any code yields "[code]
 * null". Several codes share one resource string.
 */
package com.sonyericsson.trackid3.client.helper;

import android.app.Activity;
import android.util.Log;

import com.sonyericsson.trackid3.client.R;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;

import java.util.HashMap;
import java.util.Map;

public final class ErrorMessageHelper {

    /**
     * Codes are matched as exact strings, so "1010" and "01010" are different keys.
     */
    public   static final String    AIRPLANE_ERROR      = "1010";
    public   static final String    NETWORK_ERROR       = "1012";
    public   static final String    NETWORK_ERROR_2     = "1002";
    public   static final String    NETWORK_ERROR_3     = "1004";
    public   static final String    NOSIGNAL_ERROR      = "1003";
    public   static final String    SIMCARD_ERROR       = "1011";

    public   static final String    AUTH_ERROR_401      = "401";
    public   static final String    AUTH_ERROR_40100    = "40100";
    public   static final String    AUTH_ERROR_40101    = "40101";
    public   static final String    AUTH_ERROR_40102    = "40102";
    public   static final String    AUTH_ERROR_40103    = "40103";
    
    public   static final String    AUTH_ERROR_40110    = "40110";
    public   static final String    AUTH_ERROR_403      = "403";
    public   static final String    CRED_DATE_ERROR_10  = "10";

    /**
     * Unlike the numeric codes this is a text key, but it maps to the same flight-mode message as
     * AIRPLANE_ERROR.
     */
    public   static final String    FLIGHT_MODE_ERROR   = "errorAirplaneMode";
    public   static final String    SD_CARD_ERROR       = "1008";

    /*================================================================
     * Constants
     ================================================================*/

    public   static final String    NO_MATCH_2001       = "2001";

    /**
     * Neither NO_MATCH_2001 nor NO_CHARTS_1006 is registered in init, so passing either to
     * getParsedErrorMessage gives the bracketed generic fallback.
     */
    public   static final String    NO_CHARTS_1006      = "1006";
    
    /*================================================================
     * Member Fields
     ================================================================*/

    private         String          mGenericErrorMessage;
    private final   Map<String, String>   mMessages     = new HashMap<String, String>();

    /*================================================================
     * Static Fields
     ================================================================*/

    private static  ErrorMessageHelper  sInstance       = new ErrorMessageHelper();

    /*================================================================
     * Constructor
     ================================================================*/

    private ErrorMessageHelper() {
    }

    /**
     * Returns the one shared instance; a later init call overwrites each entry with strings from
     * the newer activity.
     */
    public static ErrorMessageHelper getInstance() {
        return sInstance;
    }

    /**
     * Prepares the errors with correct localization
     */

    public void init(Activity activity) {
        mGenericErrorMessage = activity.getString(R.string.ti_popup_error_msg_generic_txt);
        mMessages.put(SD_CARD_ERROR, activity.getString(R.string.ti_popup_error_msg_sdcard_txt));
        mMessages.put(AIRPLANE_ERROR, activity.getString(R.string.ti_popup_error_msg_flightmode_txt));
        mMessages.put(FLIGHT_MODE_ERROR, activity.getString(R.string.ti_popup_error_msg_flightmode_txt));
        mMessages.put(AUTH_ERROR_401, activity.getString(R.string.ti_popup_error_msg_authentication_txt));
        // Of the 401xx codes only 40101, 40102 and 40110 get their own messages; 40100 and 40103
        // below get the bracketed generic text.
        mMessages.put(AUTH_ERROR_40101, activity.getString(R.string.ti_popup_error_msg_phone_not_supported_txt));
        mMessages.put(AUTH_ERROR_40102, activity.getString(R.string.ti_popup_error_msg_date_time_txt));
        mMessages.put(CRED_DATE_ERROR_10, activity.getString(R.string.ti_popup_error_msg_date_time_txt));
        mMessages.put(AUTH_ERROR_40110, activity.getString(R.string.ti_popup_error_msg_authentication_txt));
        mMessages.put(AUTH_ERROR_403, activity.getString(R.string.ti_popup_error_msg_update_txt));
        mMessages.put(SIMCARD_ERROR, activity.getString(R.string.ti_popup_error_simcard_txt));
        mMessages.put(NOSIGNAL_ERROR, activity.getString(R.string.ti_popup_error_msg_no_signal_txt));
        
        // These entries store the same text the fallback would build, e.g. NETWORK_ERROR gives
        // "[1012] " followed by the generic message.
        mMessages.put(NETWORK_ERROR, "["+NETWORK_ERROR+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
        mMessages.put(NETWORK_ERROR_2, "["+NETWORK_ERROR_2+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
        mMessages.put(NETWORK_ERROR_3, "["+NETWORK_ERROR_3+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
        mMessages.put(AUTH_ERROR_40103, "["+AUTH_ERROR_40103+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
        mMessages.put(AUTH_ERROR_40100, "["+AUTH_ERROR_40100+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
        mMessages.put(HttpConnectionManager.TIMEOUT_ERROR, "["+HttpConnectionManager.TIMEOUT_ERROR+"] "+activity.getString(R.string.ti_popup_error_msg_generic_txt));
    }

    /*================================================================
     * Public Methods
     ================================================================*/

    /**
     * Get the error string giving something like:
     *
     * activity.getString(R.string.ti_popup_error_msg_flightmode_txt) or
     * activity.getString(R.string.ti_popup_error_msg_generic_txt)
     * @param fromClass the log tag to use
     * @param ec the error code
     * @param em the original error message, only logged
     * @return the localized message, or the generic message prefixed with the code
     */
    public String getParsedErrorMessage(String fromClass, String ec, String em) {
        String parsed ="";
        parsed = mMessages.get(ec);
        log(fromClass, "getParsedErrorMessage() parsed: "+parsed);

        // A code that init did not register, or a null code, falls back here: ec "2001" gives
        // "[2001] " plus the generic text.
        if(parsed == null){
            parsed = "["+ec+"] "+mGenericErrorMessage;
        }

        // em is only logged; the returned text never includes it.
        log(fromClass, "getErrorMessage(). code="+ec+" message="+em+" returning "+parsed);
        return parsed;
    }


    /**
     * Logs unconditionally through Log.d, using the caller-supplied tag.
     */
    private void log(String fromClass, String msg) {
        Log.d(fromClass, msg);
    }
}
