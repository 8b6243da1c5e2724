/*
 * Runs one background update check as a thread that the constructor starts. It builds a query URL
 * from the configured base URL, the installed version name and an MD5 hex digest of the first
 * signing certificate, and asks the server about a critical update first. Only if no critical
 * update is found, and the configured wait since the last recorded check has passed, does it ask
 * about an ordinary update and record the check time. A successful response with a positive
 * content length means an update exists. Results go to the SelfUpdateStatus callback, and the
 * critical flag and URL are saved in Storage, where SelfUpdateManagerImpl.init reads them back.
 * hasUpdateAvailable and getUrl return only what run has set so far.
 */
package com.sonyericsson.trackid3.client.model.android.selfupdate.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateManagerDefines;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateManagerImpl;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateStatus;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;

import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The CheckForUpdates class, checks for available ordinary and critical updates.
 */
public class CheckForUpdates extends Thread {

    private static final String LOG_TAG = "CheckForUpdates";
    private String url;
    private String formatedUrl;
    private SelfUpdateStatus updateStatus;
    private boolean hasUpdateAvailable;
    private final Context context;
    /**
     * Minimum milliseconds between ordinary update checks. It is 0 when the config property is
     * absent, so the time gate then practically never blocks.
     */
    private long updateRejectTTL;
    public static final String TRACKID_CRITICAL_UPDATE_INTENT =
            "com.sonyericsson.trackid.intent.action.update.CRITICAL";
    /**
     * Timeout passed to HttpConnectionManager.setTimeout for each check request.
     */
    private static final int MAX_WAIT_TIME = 5000;

    /**
     * Constructor
     *
     * @param ctx
     *            the context.
     * @param url
     *            the URL to check updates for.
     * @param status
     *            the SelfUpdateStatus.
     */
    public CheckForUpdates(final Context ctx, final String url, final SelfUpdateStatus status) {
        this.context = ctx;
        this.url = url;
        this.updateStatus = status;

        String ttl = ApplicationManager.getInstance().getConfigProperty(
                "WaitToAskForNonCriticalUpdateAfterLastCheckTTL");
        // Long.parseLong throws NumberFormatException for a non-numeric value, which escapes the
        // constructor before the thread starts.
        updateRejectTTL = ttl != null ? Long.parseLong(ttl) : 0;
        log("updateRejectTTL: " + updateRejectTTL);

        // Because start is called here, each instance performs exactly one check as soon as it is
        // built.
        start();
    }

    /**
     * Check if there is update available
     *
     * @return true if there is an update
     */
    public boolean hasUpdateAvailable() {
        // Set only by run, so it stays false until the worker thread finds an update.
        return hasUpdateAvailable;
    }

    /**
     * Get the URL for the update.
     *
     * @return formatted URL
     */
    public String getUrl() {
        return formatedUrl;
    }

    @Override
    public void run() {
        try {
            String currentVersion = context.getPackageManager().getPackageInfo(
                    context.getApplicationInfo().packageName, PackageManager.GET_META_DATA).versionName;

            // Parameters are appended directly, so the base URL must already end in ? or &. For
            // example, a base of .../check? and version 3.1 give
            // .../check?revision=3.1&critical=true&md5sig= followed by the hex digest.
            formatedUrl = this.url + "revision=" + currentVersion + "&critical=true&md5sig="
                    + getMD5Signature();
            log("Critical URL: " + formatedUrl);
            // checkForUpdate returns true only when a critical update was found, so the ordinary
            // check is skipped and formatedUrl keeps the critical URL.
            if (!checkForUpdate(formatedUrl, true)) {
                formatedUrl = this.url + "revision=" + currentVersion + "&critical=false&md5sig="
                        + getMD5Signature();
                log("Non-Critical URL: " + formatedUrl);
                long lastUpdate = SelfUpdateManagerImpl.getInstance().getLastUpdateCheckTime();

                // For example, with a TTL of 86400000 and a last check 3600000 ms ago, 3600000 is
                // not greater than the TTL and the check is skipped. A stored time of 0, meaning
                // never checked, passes as long as the clock exceeds the TTL.
                if (System.currentTimeMillis() - lastUpdate > updateRejectTTL) {

                    // The time is recorded whenever this call returns without throwing, including
                    // when the HTTP status was unsuccessful.
                    checkForUpdate(formatedUrl, false);

                    //Store update checked time
                    SelfUpdateManagerImpl.getInstance().storeUpdateCheckedTime();

                } else {
                    log("TTL for next non critical update not reached.");
                }
            }
        } catch (MalformedURLException eMFE) {
            // Each failure path sends the same error key to the callback; the exception type only
            // appears in the log.
            Log.e("TrackID - CheckForUpdates", "MalformedURLException" + eMFE);
            updateStatus.updateError("errorSelfUpdateNoUpdate");
        } catch (URISyntaxException eURI) {
            Log.e("TrackID - CheckForUpdates", "URISyntaxException" + eURI);
            updateStatus.updateError("errorSelfUpdateNoUpdate");
        } catch (IOException eIO) {
            Log.e("TrackID - CheckForUpdates", "IOException - HTTPUtils.executeGet error" + eIO);
            updateStatus.updateError("errorSelfUpdateNoUpdate");
        } catch (PackageManager.NameNotFoundException eNF) {
            Log.e("TrackID - CheckForUpdates", "NameNotFoundException" + eNF);
            updateStatus.updateError("errorSelfUpdateNoUpdate");
        }
    }

    /**
     * Checks whether there is an update available.
     *
     * @param url
     *            the URL to check for update
     * @param critical
     *            true if critical update
     * @return true if there is critical update
     * @throws IOException
     *             if there was a internet connection problem.
     * @throws URISyntaxException
     *             if the URL was wrong.
     * @throws MalformedURLException
     *             if the URL was wrong.
     */
    private boolean checkForUpdate(final String url, final boolean critical)
            throws MalformedURLException, URISyntaxException, IOException {
        log("checkForUpdate");
        // This local holds the return value, which is true only when the critical check finds an
        // update. hasUpdateAvailable is set separately for both kinds.
        boolean hasCriticalUpdate = false;

        // Only the device name and language headers are sent; the manager's common and
        // authentication headers are turned off.
        HttpConnectionManager hcon = new HttpConnectionManager(url);
        hcon.setTimeout(MAX_WAIT_TIME);
        hcon.setOverrideGetMethod(true);
        hcon.setIncludeCommonHeaders(false);
        hcon.setIncludeAuthenticationHeaders(false);
        hcon.setUserHeader("User-Agent", Build.DEVICE);
        hcon.setUserHeader("Accept-Language",
                "en");
        hcon.get(true);

        if (hcon.isSuccess()) {
            long contentLength = hcon.getContentLength();
            // The body length alone decides the result: a positive length means an update exists,
            // and zero or less means none.
            if (contentLength > 0) {
                if (critical) {
                    log("Critical Update Available");
                    hasCriticalUpdate = true;
                    // Persisting the flag and this check URL lets SelfUpdateManagerImpl.init
                    // restore the critical update later. installCriticalUpdate then downloads from
                    // the saved URL.
                    Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, true);
                    Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_URL, url);
                    Intent intent = new Intent(TRACKID_CRITICAL_UPDATE_INTENT);
                    log("Broadcasting critical update for TrackID");
                    context.sendBroadcast(intent);
                }
                log("Update Available");
                // This is set for both kinds, so installUpdate also acts after a critical hit.
                hasUpdateAvailable = true;
                updateStatus.updateAvailable(critical);
            } else if (!critical) {
                log("Update Not-Available");
                updateStatus.updateNotAvailable();
            } else {
                // Clears any critical flag stored by an earlier check, so the next init sees none.
                Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
            }
        } else {
            log("Error checking for Updates");
            // no critical Update Available
            hasCriticalUpdate = false;
            String errorCode = hcon.getErrorCode();
            Log.e("TrackID - CheckForUpdates", "Error checking for Updates: " + errorCode);
            // A failed critical request reports an error and returns false, so run still goes on
            // to the ordinary check and may report a second error.
            updateStatus.updateError("errorSelfUpdateNoUpdate");
            Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
        }
        return hasCriticalUpdate;
    }

    /**
     * Generate the signature
     *
     * @return MD5 signature
     */
    private String getMD5Signature() {
        // Returned unchanged if any step throws, so the URL then carries N/A as md5sig.
        String md5Signature = "N/A";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getApplicationContext()
                    .getPackageName(), PackageManager.GET_SIGNATURES);

            // Only the first signature is hashed.
            byte[] signatureBytes = packageInfo.signatures[0].toByteArray();
            md5Signature = getMd5HashAsHexString(signatureBytes);

        } catch (Exception e) {
            Log.e("Error when getting MD5 signature", e.getMessage());
        }
        return md5Signature;
    }

    /**
     * Generate MD5 Hash as a Hex String.
     *
     * @param ba
     *            Byte array to Hash.
     * @return Hex String.
     * @throws NoSuchAlgorithmException
     *             If Algorithm do not exist
     */
    private String getMd5HashAsHexString(final byte[] ba) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(ba);
        byte[] messageDigest = md.digest();

        // Create Hex String, zero-padded to 32 characters
        BigInteger number = new BigInteger(1, messageDigest);
        // BigInteger drops leading zero bytes, so the hex text is left-padded to the 32 characters
        // of a 16-byte digest. For example, a digest starting with byte 0x0a first yields 31
        // characters and gets one leading 0.
        String hashtext = number.toString(16);
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }

        return hashtext;
    }

    /**
     * Writes a log message to log.
     *
     * @param message
     *            The message to log out.
     */
    protected void log(final String message) {
        ModelImpl.log(LOG_TAG, message);
    }
}
