/*
 * Drives Facebook login, like, unlike and like-status calls for a track through the Android
 * Facebook SDK, and reports each outcome back through a FacebookUI callback. The SDK client, the
 * like base URL and the allowed flag are static, so every instance shares them, and the first
 * constructor builds the client once. isLikeAllowed has to finish first: its background task
 * fetches the server status and sets the flag and URL, and the like, unlike and status tasks
 * refuse to call Facebook while the flag is false. Each operation runs as an AsyncTask that stays
 * in taskList from execute until onPostExecute or cancel removes it. The login token is mirrored
 * in private shared preferences so a later instance can restore it.
 */
package com.sonyericsson.trackid3.client.model.android.manager.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.sonyericsson.mobile.hal.credential.AndroidCredentialManager;
import com.sonyericsson.mobile.json.FacebookJsonParser;
import com.sonyericsson.mobile.json.JsonParser;
import com.sonyericsson.mobile.utils.StringUtils;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.domain.facebook.FacebookData;
import com.sonyericsson.trackid3.client.model.android.domain.facebook.FacebookErrorClass;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.domain.facebook.FacebookStatusResponse;
import com.sonyericsson.trackid3.client.model.error.ErrorCodeMessage;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;
import com.sonyericsson.trackid3.client.model.utils.URLUtils;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;
import com.sonyericsson.trackid3.client.model.xml.facebook.FacebookStatusParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * One instance serves one Activity, whose context is used for the authorization flow, shared
 * preferences and the Storage cache.
 */
public class AndroidSdkFacebookManager implements FacebookManager {

    /**
     * Requested on every login and passed unchanged to Facebook.authorize.
     */
    public static final String[] PERMISSIONS = new String[] {
        "offline_access",
        "user_likes"
    };

    private static final String LOG_PREFIX = "AndroidSdkFacebookManager";
    private static final String SHARED_PREFS_NAME = "TrackID3";
    private static final String FACEBOOK_TOKEN_PREF_NAME = "facebookToken";
    private static final String FACEBOOK_OPEN_GRAPH_LIKE = "connections.add";
    private static final String FACEBOOK_OPEN_GRAPH_STATUS = "connections.get";
    private static final String FACEBOOK_OPEN_GRAPH_UNLIKE = "connections.remove";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_ACTION = "action";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_VALUE = "like";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_URL = "url";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_FORMAT = "format";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_COMMENT = "comment";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_FORMAT_VALUE = "xml";
    private static final String FACEBOOK_OPEN_GRAPH_PARAM_METHOD = "method";

    /**
     * Compared against getMD5Signature output, which is lowercase hex padded to 32 characters; a
     * match selects the second app id key.
     */
    private static final String SONY_ERICSSON_DEBUG_CERT_SIGNATURE =
            "8d71931f0207ae0655f1e43147b993e9";

    private static final String QUERY_PARAM_ENV = "env";
    private static final String GET = "GET";

    private FacebookUI ui = null;

    /**
     * Holds the access token; created by the first constructor and reused by all later instances,
     * so the app id chosen at that point stays in effect.
     */
    private static Facebook facebook = null;
    private static GenericParametersHelper parameterHelper = new GenericParametersHelper();
    /**
     * Set from the status response by IsLikeAllowedTask and null until that task has parsed one;
     * the allowed flag below is likewise written only by that task, and every like, unlike and
     * status task fails with FACEBOOK_NOT_ALLOWED while it is false.
     */
    private static String facebookUrlToLike;

    // at start we assume it is not allowed
    private static boolean facebookConnectionAllowed = false;

    /**
     * Also supplies the application context used by the signature check and the generic URL
     * parameters.
     */
    private Activity context = null;

    /**
     * Tasks started but not yet finished; guarded by synchronizing on the list itself.
     */
    private List<AsyncTask<? extends Object, Integer, Boolean>> taskList =
            new ArrayList<AsyncTask<? extends Object, Integer, Boolean>>();

    /**
     * Only the first instance builds the SDK client; later instances just record their UI and
     * Activity.
     */
    public AndroidSdkFacebookManager(FacebookUI ui, Activity context) {
        this.ui = ui;
        this.context = context;
        if (facebook == null) {
            String appIdToUse = "FirstTrackidFacebookId";
            // The signature call returns "N/A" rather than null when it fails, so such a build
            // keeps the first app id key.
            String md5Signature = getMD5Signature(context.getApplicationContext());
            // A debug-signed build uses the test app id
            if (md5Signature != null && md5Signature.equals(SONY_ERICSSON_DEBUG_CERT_SIGNATURE)) {
                Log.i(LOG_PREFIX, "Will use test appID for facebook like.");
                appIdToUse = "SecondTrackidFacebookId";
            }
            // The chosen key names a config property, and that property's value is the app id
            // handed to the SDK.
            String appId = ApplicationManager.getInstance().getConfigProperty(appIdToUse);
            log("Creating the facebook");
            facebook = new Facebook(appId);
        }
    }

    /**
     * Returns null unless isLikeAllowed has stored a non-blank base URL, connections are allowed
     * and the id is non-blank; the checks run in that order, so only the first failing one is
     * logged.
     */
    public static String getFacebookLikeUrl(String publicId) {
        String result = null;

        if (StringUtils.isBlank(facebookUrlToLike)) {
            log("Please run isLikesAllowed() befor running getFacebookLikeUrl()");
        } else if (!facebookConnectionAllowed) {
            log("Facebook connections not allowed. Returning "
                    + "null as facebook like url.");
        } else if (StringUtils.isBlank(publicId)) {
            log("null was sent as public id. That is not a valid public "
                    + "id. Returning null as facebook like url.");
        } else {
            String facebookLikeUrl = facebookUrlToLike;
            // The base goes through URLUtils.addTrailingSlashIfNeeded before track/ and the id are
            // appended; a base of b/ with id 42 gives b/track/42.
            facebookLikeUrl = URLUtils.addTrailingSlashIfNeeded(facebookLikeUrl);
            StringBuilder sb = new StringBuilder(facebookLikeUrl);
            sb.append("track/").append(publicId);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Hashes the bytes with MD5 and returns the digest as lowercase hex, always 32 characters
     * long.
     */
    private static String getMd5HashAsHexString(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] result = md.digest(bytes);
        // Signum 1 reads the digest as unsigned, so a first byte of 0xff still gives a positive
        // number.
        BigInteger bigInt = new BigInteger(1, result);
        String hashtext = bigInt.toString(16);
        // toString drops leading zeros; a digest whose first byte is 0x0a prints as 31 digits, so
        // one 0 is prepended to get back to 32.
        while (hashtext.length() < 32) {
            hashtext = "0" + hashtext;
        }
        return hashtext;
    }

    /**
     * Any failure, whether a package lookup error or a missing algorithm, is logged and yields
     * "N/A" instead of a hash.
     */
    public static String getMD5Signature(Context context) {
        String md5Signature = "N/A";
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo info =
                    pm.getPackageInfo(context.getApplicationContext().getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is hashed; any further certificates are ignored.
            md5Signature = getMd5HashAsHexString(info.signatures[0].toByteArray());
        } catch (Exception e) {
            Log.e(LOG_PREFIX, "Error when getting MD5 signature: " + e.getMessage());
        }
        return md5Signature;
    }

    @Override
    public void login() {
        log("login()");
        facebook.authorize(context, PERMISSIONS, new Facebook.DialogListener() {

            @Override
            public void onFacebookError(FacebookError e) {
                Log.e(LOG_PREFIX, "Facebook authorization faield: "
                        + e.getErrorCode() + " - " + e.getMessage());
                ui.facebookError(FacebookErrorClass.FACEBOOK_LOGIN_ERROR.getErrorCode(),
                        FacebookErrorClass.FACEBOOK_LOGIN_ERROR.getErrorMsg());
            }

            @Override
            public void onError(DialogError e) {
                Log.e(LOG_PREFIX, "Facebook authorization faield: " + e.getMessage());
                ui.facebookError(FacebookErrorClass.FACEBOOK_LOGIN_ERROR.getErrorCode(),
                        FacebookErrorClass.FACEBOOK_LOGIN_ERROR.getErrorMsg());
            }

            @Override
            public void onComplete(Bundle values) {
                log("on complete");
                ui.loggedIn();
            }

            @Override
            public void onCancel() {
                log("Login canceled by user");
            }
        });
    }

    @Override
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        log("Got a callback from facebook");
        // Must run before the token is read below, or the stored value would predate this
        // authorization.
        facebook.authorizeCallback(requestCode, resultCode, data);

        // The token is written even if authorization failed, which overwrites
        // any stored token with whatever the client now holds.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            log("adding accessToken to sharedPrefs");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FACEBOOK_TOKEN_PREF_NAME, facebook.getAccessToken());
            // commit writes synchronously, so the token is on disk before this method returns.
            editor.commit();
        } else {
            log("Shared preference with name + " + SHARED_PREFS_NAME +
                    " could not be retrieved. Auth token will not be stored.");
        }
    }

    @Override
    public void logout() {
        log("logout()");
        try {
            facebook.logout(context);

            // Remove the token from the shared preference.
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                log("Removing token from shared preference.");
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove(FACEBOOK_TOKEN_PREF_NAME);
                editor.commit();
            }

            ui.loggedOut();
        } catch (IOException e) {
            log("Error while logging out due to Exception: " + e.getClass().getName() + " - "
                    + e.getMessage());
            ui.facebookError(FacebookErrorClass.FACEBOOK_LOGOUT_ERROR.getErrorCode(),
                    FacebookErrorClass.FACEBOOK_LOGOUT_ERROR.getErrorMsg());
        }
    }

    @Override
    public void like(String publicTrackId) {
        // Same as liking with a null comment, which LikeTask leaves out of the request.
        like(publicTrackId, null);
    }

    @Override
    public void like(String publicTrackId, String comment) {
        log("like()");
        try {
            AsyncTask<FacebookData, Integer, Boolean> likeTask = new LikeTask();
            // Registered before execute so cancel can reach it; if execute then throws, the task
            // stays listed until cancel clears it.
            addTaskToList(likeTask);
            // execute throws RejectedExecutionException when the executor refuses the task; that
            // is reported as FACEBOOK_LIKE_ERROR.
            likeTask.execute(new FacebookData[] {
                new FacebookData(facebookUrlToLike, publicTrackId, comment)
            });
        } catch (RejectedExecutionException e) {
            log("Error while doing a like due to Exception: " + e.getClass().getName() + " - "
                    + e.getMessage());
            ui.facebookError(FacebookErrorClass.FACEBOOK_LIKE_ERROR.getErrorCode(),
                    FacebookErrorClass.FACEBOOK_LIKE_ERROR.getErrorMsg());
        }
    }

    @Override
    public void unlike(String publicTrackId) {
        log("unlike()");
        try {
            AsyncTask<FacebookData, Integer, Boolean> unLikeTask = new UnlikeTask();
            addTaskToList(unLikeTask);
            unLikeTask.execute(new FacebookData[] {
                new FacebookData(facebookUrlToLike, publicTrackId, null)
            });
        } catch (RejectedExecutionException e) {
            log("Error while doing an unlike due to Exception: " + e.getClass().getName() + " - "
                    + e.getMessage());
            ui.facebookError(FacebookErrorClass.FACEBOOK_UNLIKE_ERROR.getErrorCode(),
                    FacebookErrorClass.FACEBOOK_UNLIKE_ERROR.getErrorMsg());
        }
    }

    @Override
    public void isLiked(String publicTrackId) {
        log("isLiked()");
        try {
            AsyncTask<FacebookData, Integer, Boolean> likeTask = new LikeStatusTask();
            addTaskToList(likeTask);
            likeTask.execute(new FacebookData[] {
                new FacebookData(facebookUrlToLike, publicTrackId, null)
            });
        } catch (RejectedExecutionException e) {
            log("Error while doing a like due to Exception: " + e.getClass().getName() + " - "
                    + e.getMessage());
            ui.facebookError(FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR.getErrorCode(),
                    FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR.getErrorMsg());
        }
    }

    @Override
    public boolean isLoggedIn() {
        log("isLogedIn()");
        log("session is " + (facebook.isSessionValid() ? "active" : "non active"));
        log("facebook = " + facebook);
        boolean result = true;

        if (facebook.getAccessToken() == null) {
            result = false;
        }

        if (!result) {
            SharedPreferences sharedPreference = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            log("Got shared preference: " + sharedPreference);
            if (sharedPreference != null) {
                String facebookToken = sharedPreference.getString(FACEBOOK_TOKEN_PREF_NAME, null);
                log("got facebookToken: " + (facebookToken != null));
                // setAccessToken receives null when no token was stored, and the session check
                // below then decides the result.
                facebook.setAccessToken(facebookToken);
            }
            result = facebook.isSessionValid();
        }
        return result;
    }

    @Override
    public void isLikeAllowed() {
        // Built on the calling thread, so the configuration and credential lookups happen before
        // the task starts.
        String url = getFacebookAllowedUrl();

        try {
            AsyncTask<String, Integer, Boolean> likeAllowedTask = new IsLikeAllowedTask();
            addTaskToList(likeAllowedTask);
            // A refused start is reported with the like-status error code.
            likeAllowedTask.execute(new String[] {
                url
            });
        } catch (RejectedExecutionException e) {
            log("Error while doing a like due to Exception: " + e.getClass().getName() + " - "
                    + e.getMessage());
            ui.facebookError(FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR.getErrorCode(),
                    FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR.getErrorMsg());
        }
    }

    @Override
    public void cancel() {
        log("Canceling the now running tasks");
        boolean alreadyMadeANoticeOfTrying = false;
        synchronized (taskList) {
            while (!taskList.isEmpty()) {
                AsyncTask<?, Integer, Boolean> task = taskList.get(0);
                try {
                    task.cancel(true);
                } catch (Exception e) {
                    // Only the first exception is logged, so a batch of failing cancels adds a
                    // single log line.
                    if (!alreadyMadeANoticeOfTrying) {
                        log("Cancel gets this exception which we shall ignore " + e.getMessage());
                        alreadyMadeANoticeOfTrying = true;
                    }
                }
                // Removal happens even when cancel threw, so the list always shrinks and the loop
                // ends.
                taskList.remove(task);
            }
        }
    }

    /**
     * Downloads and parses the like status, updates the shared flag and base URL, caches the
     * answer, and returns the flag as it stands afterwards.
     */
    public class IsLikeAllowedTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Set only when the server could not be reached; while it is null, the result goes to
         * likeAllowed.
         */
        private ErrorCodeMessage error = null;

        @Override
        protected Boolean doInBackground(String... params) {
            log("IsLikeAllowedTask.doInBackground");
            String url = params[0];
            HttpConnectionManager connManager = new HttpConnectionManager(url);
            connManager.get(true);

            // A null error code means the request went through and the body can be parsed.
            if (connManager.getErrorCode() == null) {
                InputStream is = connManager.getResponseStream();
                FacebookStatusParser parser = new FacebookStatusParser();
                parser.parse(is);
                FacebookStatusResponse fbLikeStatusResponse = parser.getResponse();

                // A null parse result leaves the flag, the URL and the cache untouched.
                if (fbLikeStatusResponse != null) {
                    log("done parsing facebook like response. allowed = "
                            + fbLikeStatusResponse.isAllowed() + " and url = "
                            + fbLikeStatusResponse.getUrl());
                    setFacebookConnectionsAllowed(fbLikeStatusResponse.isAllowed());
                    setFacebookLikeUrl(fbLikeStatusResponse.getUrl());
                    // The allowed answer and the time it was received, in milliseconds, are cached
                    // under likeAllowed and likeAllowedCachedTime.
                    Storage.set(context, "likeAllowed", fbLikeStatusResponse.isAllowed());
                    Storage.set(context, "likeAllowedCachedTime",
                            System.currentTimeMillis());
                }
                // Without a base URL no like link can be built, so an allowed answer with a blank
                // URL is turned into not allowed; this check also runs when parsing gave nothing.
                if (facebookUrlToLike == null || facebookUrlToLike.equals("")) {
                    setFacebookConnectionsAllowed(false);
                }
            } else {
                log("The connection to the like api failded with error code: "
                        + connManager.getErrorCode());
                error = FacebookErrorClass.FACEBOOK_NOT_ALLOWED;

                // do not allow facebook connections if server couldn't be
                // contacted
                setFacebookConnectionsAllowed(false);
            }
            // Reads the static flag, which this run has just written on every path except a null
            // parse with a non-blank URL already stored.
            return facebookConnectionAllowed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread: it reports the result or the error, then drops the task from
            // taskList.
            log("onPostExecute with allowed = " + result);

            if (error == null) {
                ui.likeAllowed(result);
            } else {
                ui.facebookError(error.getErrorCode(), error.getErrorMsg());
            }

            removeTask(this);
        }
    }

    /**
     * Asks Facebook whether the viewer is connected to the track's like URL; the success field,
     * not the returned Boolean, decides between trackIsLiked and facebookError.
     */
    private class LikeStatusTask extends AsyncTask<FacebookData, Integer, Boolean> {

        private static final String ERROR_CODE = "error_code";
        private static final String VIEWER_CONNECTED = "viewer_connected";
        private ErrorCodeMessage error = null;
        /**
         * Set only when Facebook answered without an error code; it stays false when connections
         * are disallowed or an exception occurs, and each of those paths also sets error.
         */
        boolean success = false;

        @Override
        protected Boolean doInBackground(FacebookData... arg0) {
            log("LikeStatusTask.doInBackGround()");
            boolean result = false;
            if (!facebookConnectionAllowed) {
                error = FacebookErrorClass.FACEBOOK_NOT_ALLOWED;
            } else {
                FacebookData data = arg0[0];
                Bundle parameters = new Bundle();
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_FORMAT,
                        FACEBOOK_OPEN_GRAPH_PARAM_FORMAT_VALUE);
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_URL, data.getLikeUrl());
                // The request has a null graph path, so the call is named only by this method
                // parameter.
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_METHOD, FACEBOOK_OPEN_GRAPH_STATUS);
                try {
                    String response = facebook.request(null, parameters, GET);
                    log("Facebook response: " + response);
                    JsonParser parser = new FacebookJsonParser();
                    // The response text is split into field names and values; a non-blank
                    // error_code takes precedence over viewer_connected.
                    Hashtable<String, String> responseFields = parser.parse(response);
                    String viewerConnected = responseFields.get(VIEWER_CONNECTED);
                    String errorCode = responseFields.get(ERROR_CODE);

                    if (errorCode != null && !errorCode.equals("")) {
                        log("Facebook responded with an error");
                        success = false;
                        error = FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR;
                    } else {
                        log("like status: " + viewerConnected);
                        // parseBoolean gives true only for the text true in any letter case, so a
                        // missing viewer_connected counts as not liked.
                        result = Boolean.parseBoolean(viewerConnected);
                        success = true;
                    }
                } catch (Exception e) {
                    log("Error while checking the status of a like due to Exception: "
                            + e.getClass().getName() + " - " + e.getMessage());
                    error = FacebookErrorClass.FACEBOOK_LIKE_STATUS_ERROR;
                }
                log("Returning form doInBackground with success: " + success + " and result: "
                        + result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!success) {
                log("failure to get the facebook like status");
                ui.facebookError(error.getErrorCode(), error.getErrorMsg());
            } else {
                log("onPostExecute() with value " + result);
                ui.trackIsLiked(result);
            }

            removeTask(this);
        }
    }

    /**
     * Removes the like for the track's URL; it reports true only if Facebook's response text
     * parses as true.
     */
    private class UnlikeTask extends AsyncTask<FacebookData, Integer, Boolean> {

        private ErrorCodeMessage error = null;

        @Override
        protected Boolean doInBackground(FacebookData... arg0) {
            log("UnlikeTask.doInBackground");
            boolean success = false;
            if (!facebookConnectionAllowed) {
                error = FacebookErrorClass.FACEBOOK_NOT_ALLOWED;
            } else {
                FacebookData data = arg0[0];
                Bundle parameters = new Bundle();
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_URL, data.getLikeUrl());
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_METHOD, FACEBOOK_OPEN_GRAPH_UNLIKE);
                try {
                    String response = facebook.request(null, parameters, GET);
                    // Any text other than true, ignoring letter case, counts as failure and sets
                    // FACEBOOK_UNLIKE_ERROR.
                    success = Boolean.parseBoolean(response);
                    if (!success) {
                        log("Error while removing a like. Facebook responded with error: "
                                + response);
                        error = FacebookErrorClass.FACEBOOK_UNLIKE_ERROR;
                    }
                } catch (Exception e) {
                    log("Error while removing a like due to Exception: "
                            + e.getClass().getName() + " - " + e.getMessage());
                    error = FacebookErrorClass.FACEBOOK_UNLIKE_ERROR;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When result is false, error is never null, because every failing path in
            // doInBackground sets it.
            if (result) {
                ui.trackUnliked();
            } else {
                ui.facebookError(error.getErrorCode(), error.getErrorMsg());
            }

            removeTask(this);
        }
    }

    /**
     * Adds a like, with an optional comment, for the track's URL, and reports the outcome as
     * trackLiked or facebookError.
     */
    private class LikeTask extends AsyncTask<FacebookData, Integer, Boolean> {

        private ErrorCodeMessage error = null;

        @Override
        protected Boolean doInBackground(FacebookData... arg0) {
            log("LikeTask.doInBackGround()");
            boolean result = false;
            if (!facebookConnectionAllowed) {
                error = FacebookErrorClass.FACEBOOK_NOT_ALLOWED;
            } else {
                FacebookData data = arg0[0];
                log("Liking url: " + data.getLikeUrl());
                String comment = data.getComment();
                Bundle parameters = new Bundle();
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_URL, data.getLikeUrl());
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_ACTION, FACEBOOK_OPEN_GRAPH_PARAM_VALUE);
                parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_METHOD, FACEBOOK_OPEN_GRAPH_LIKE);

                // A null or blank comment is left out of the request entirely.
                if (StringUtils.isNotBlank(comment)) {
                    parameters.putString(FACEBOOK_OPEN_GRAPH_PARAM_COMMENT, data.getComment());
                }

                try {
                    String response = facebook.request(null, parameters, GET);
                    log("Facebook responded with: " + response);
                    // Success requires the response text to be true, ignoring letter case;
                    // anything else becomes FACEBOOK_LIKE_ERROR.
                    result = Boolean.parseBoolean(response);
                    if (!result) {
                        error = FacebookErrorClass.FACEBOOK_LIKE_ERROR;
                    }
                } catch (Exception e) {
                    log("Error while doing a like due to Exception: " + e.getClass().getName()
                            + " - " + e.getMessage());
                    error = FacebookErrorClass.FACEBOOK_LIKE_ERROR;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns a non-null Boolean, so unboxing is safe, and error is
            // set on every path that returns false.
            if (result) {
                ui.trackLiked();
            } else {
                ui.facebookError(error.getErrorCode(), error.getErrorMsg());
            }

            removeTask(this);
        }
    }

    @Override
    public FacebookUI getUI() {
        return ui;
    }

    private void setFacebookLikeUrl(String facebookUrl) {
        facebookUrlToLike = facebookUrl;
    }

    /**
     * Called from IsLikeAllowedTask's background thread; the other tasks read the flag on their
     * own background threads.
     */
    private void setFacebookConnectionsAllowed(boolean allowed) {
        facebookConnectionAllowed = allowed;
    }

    /**
     * Builds the status URL from the configured server URL, then the FacebookStatusUrl property,
     * then env and the generic parameters added by GenericParametersHelper.
     */
    private String getFacebookAllowedUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(ConfigurationHandler.getInstance().getConfigurationItem().getUrl());
        urlBuffer.append(ApplicationManager.getInstance().getConfigProperty("FacebookStatusUrl"));
        String url = urlBuffer.toString();

        String env = null;
        AndroidCredentialManager cm = (AndroidCredentialManager) AndroidCredentialManager.getCredentialManager();

        // When the credential manager uses the first client id, env is live; any other client id
        // gives test.
        if (cm.usesFirstClientId()) {
            env = "live";
        } else {
            env = "test";
        }

        UrlBuilder ub = new UrlBuilder(url);
        ub.addParameter(QUERY_PARAM_ENV, env);
        // Add parameters that always needs to be added
        parameterHelper.addGenericParameters(ub, context.getApplicationContext());

        // Logs the URL before any parameters are added, so env and the generic parameters don't
        // appear in the log.
        log("facebookAllowedUrl = " + url);

        return ub.toString();
    }

    private static void log(String message) {
        ModelImpl.log(LOG_PREFIX, message);
    }

    /**
     * Called on the thread that starts the task, before execute.
     */
    private void addTaskToList(AsyncTask<?, Integer, Boolean> task) {
        synchronized (taskList) {
            taskList.add(task);
        }
    }

    /**
     * Called from onPostExecute; removing a task that cancel already removed does nothing.
     */
    private void removeTask(AsyncTask<?, Integer, Boolean> task) {
        synchronized (taskList) {
            taskList.remove(task);
        }
    }

}
