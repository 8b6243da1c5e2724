/*
 * Answers, over a Messenger binder, whether a Facebook "like" is allowed, replying with what code
 * 1 for allowed or 0 for not allowed. A request gets false at once when no Facebook account is
 * enabled, or the stored boolean while its timestamp is still fresh. Otherwise the reply Messenger
 * is queued in clientMessengerList and a server check starts, after initializing
 * ApplicationManager asynchronously if it is not yet initialized. notifyApplicationInitiated
 * continues to the server request, while notifyApplicationInitFailed and
 * setFacebookLikeAllowedResult each answer the head of that queue, so waiting clients are served
 * in arrival order, one per result.
 */
package com.sonyericsson.trackid3.client.model.android.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.sonyericsson.facebook.proxy.SemcFacebook;
import com.sonyericsson.facebook.proxy.SemcFacebookFactory;
import com.sonyericsson.mobile.hal.credential.AndroidCredentialManager;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.ApplicationUI;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.helper.GenericParametersHelper;
import com.sonyericsson.trackid3.client.model.android.task.facebook.FacebookLikeTaskCallback;
import com.sonyericsson.trackid3.client.model.android.task.facebook.IsLikeAllowedTask;
import com.sonyericsson.trackid3.client.model.handler.config.ConfigurationHandler;
import com.sonyericsson.trackid3.client.model.utils.UrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Facebook like service.
 */
public class FacebookLikeService extends Service implements
        FacebookLikeTaskCallback, ApplicationUI {
    private static final String LOG_TAG = "FacebookLikeService";

    /** FB allowed. */
    public static final int FB_LIKE_ALLOWED = 1;
    /** FB not allowed. */
    public static final int FB_LIKE_NOT_ALLOWED = 0;
    /** Request FB allowed */
    public static final int REQUEST_FB_LIKE_ALLOWED = 2;

    /** Facebook account type. */
    public static final String FACEBOOK_ACCOUNT_TYPE = "com.facebook.auth.login";

    /** Max time cached value is valid in millis. */
    private static final String MILLIS_TO_CACHE_LIKE_ALLOWED = "MaxTimeToCacheFacebookLike";

    /** Bitrate. */
    private static final String BITRATE_KEY = "Bitrate";

    /** Env parameter for facebook allowed service. */
    private static final String QUERY_PARAM_ENV = "env";

    /** List of messengers that should get a response */
    private List<Messenger> clientMessengerList = new ArrayList<Messenger>();

    /** Messenger. */
    private final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
    public void onCreate() {
        log("Facebook like service started");
        if (clientMessengerList == null)
            clientMessengerList = new ArrayList<Messenger>();
    }

    @Override
    public void onDestroy() {
        log("Facebook like service stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client shares this one Messenger backed by IncomingHandler; replies go to
        // the replyTo Messenger of each request.
        return mMessenger.getBinder();
    }

    /**
     * Incoming message handler
     */
    private class IncomingHandler extends Handler {

        /**
         * IncomingHandler is built with the no-argument Handler constructor while the service is
         * constructed, so messages run on the looper of that thread, the main thread for an
         * Android service.
         */
        @Override
        public void handleMessage(Message msg) {
            log("IncomingHandler got message from client");

            switch (msg.what) {
                case REQUEST_FB_LIKE_ALLOWED:
                    final Messenger clientMessenger = msg.replyTo;
                    log("Handling REQUEST_FB_LIKE_ALLOWED");
                    // Without an enabled Facebook account the client gets false right away, and
                    // nothing is queued.
                    if (isFacebookAccountAvailable()) {
                        // A fresh cached answer bypasses the queue; a stale one takes the server
                        // path, which queues clientMessenger and answers it asynchronously.
                        if (hasCachedValue()) {
                            log("getCachedValue() result = " + getCachedValue());
                            messageToClient(getCachedValue(), clientMessenger);
                        } else {
                            checkFacebookAllowedAgainstServer(clientMessenger);
                        }
                    } else {
                        messageToClient(false, clientMessenger);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     Checks if cached value is still valid.
     * @return <code>true</code> if cached value is valid.
     */
    private boolean hasCachedValue() {
        log("hasCachedValue()");
        boolean result = true;
        long lastSavedValue = Storage.getLong(this, "likeAllowedCachedTime");
        // The age is the absolute distance from now, so a stored time in the future also counts by
        // its distance. Example: saved 1000, now 61000, limit 30000 gives 60000 > 30000, so the
        // cache is stale; an age exactly equal to the limit still counts as valid.
        long timeCached = Math.abs(lastSavedValue - System.currentTimeMillis());
        // The limit in milliseconds comes from the MaxTimeToCacheFacebookLike config property;
        // Long.parseLong throws NumberFormatException if that value is null or not a decimal
        // number, and nothing here catches it.
        final long maxTimeToCache = Long.parseLong(ApplicationManager.getInstance()
                .getConfigProperty((MILLIS_TO_CACHE_LIKE_ALLOWED)));
        log("maxTimeToCache=" + maxTimeToCache);
        if (timeCached > maxTimeToCache) {
            result = false;
        }
        log("hasCachedValue() result = " + result);
        return result;
    }

    /**
     * Reads cached value for if 'like' is allowed.
     *
     * @return <code>true</code> if 'like' is allowed.
     */
    private boolean getCachedValue() {
        // Only reads the stored boolean; hasCachedValue decides whether it may be used.
        return Storage.getBoolean(this, "likeAllowed");
    }

    /**
     * Checks if a facebook like is allowed according to TID server
     *
     * @param clientMessenger Client messenger.
     */
    private void checkFacebookAllowedAgainstServer(final Messenger clientMessenger) {
        // The client is queued before any async work starts, so a later messageToClient(boolean)
        // finds it at the head once earlier clients are answered. The list itself is the lock for
        // every access to it.
        synchronized (clientMessengerList) {
            clientMessengerList.add(clientMessenger);
        }
        // Make sure the ApplicationManager is initialized.
        if (!ApplicationManager.getInstance().isInitialized()) {
            // Defaults kept when the service's manifest meta-data cannot be read: bitrate 12.2 and
            // fingerprintOnDevice true.
            float bitrate = 12.2f;
            boolean fbManifestMetaData = true;
            final String refererClassName = getClassName();
            try {
                final String className = FacebookLikeService.class.getName();
                final ComponentName componentName = new ComponentName(getPackageName(), className);
                final ServiceInfo serviceInfo = getPackageManager().getServiceInfo(componentName,
                        PackageManager.GET_META_DATA);
                // A null metaData bundle makes the next call throw a NullPointerException, which
                // the catch below absorbs, leaving both defaults in place.
                final Bundle bundle = serviceInfo.metaData;
                bitrate = bundle.getFloat(BITRATE_KEY, 12.2f);
                fbManifestMetaData = bundle.getBoolean("fingerprintOnDevice", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            log("callingClass=" + refererClassName);
            log("bitrate = " + bitrate);
            log("fbManifestMetaData = " + fbManifestMetaData);
            try {
                // This service is the ApplicationUI callback; the float bitrate is passed as its
                // string form, for example 12.2f becomes "12.2".
                ApplicationManager.getInstance().initAsync(getApplicationContext(), bitrate + "",
                        fbManifestMetaData, refererClassName, this);
            } catch (RejectedExecutionException e) {
                Log.e(LOG_TAG, "Error while initializing due to Exception: "
                        + e.getClass().getName() + " - " + e.getMessage());
                // A rejected start answers the oldest queued client with false, which is the one
                // just added only if nobody else was waiting.
                messageToClient(false);
            }
        } else {
            log("ApplicationManager already inited. Ask server for like allowed");
            askServerForLikeAllowed();
        }
    }

    /**
     * Gets this class name
     *
     * @return Calling class name.
     */
    private String getClassName() {
        final String completeClassName = getClass().getCanonicalName();
        // Drops the first getPackageName().length() + 1 characters of the canonical name. Example:
        // package "a.b" and canonical name "a.b.c.FacebookLikeService" give
        // "c.FacebookLikeService".
        return completeClassName.substring(getPackageName().length() + 1, completeClassName
                .length());
    }

    /**
     * Checks if facebook like is allowed according to Server.
     */
    private void askServerForLikeAllowed() {
        log("askServerForLikeAllowed");
        final String url = getFacebookAllowedUrl();

        try {

            log("creating task");
            @SuppressWarnings("unchecked")
                    // Compiler warning
                    final AsyncTask<Object, Integer, Object[]> task = new IsLikeAllowedTask(
                    getApplicationContext());
            log("task created");
            // The task receives the URL and this service, which implements
            // FacebookLikeTaskCallback through setFacebookLikeAllowedResult.
            task.execute(url, this);
            log("task executed");
        } catch (RejectedExecutionException e) {
            // On rejection the oldest waiting client is answered with false.
            Log.e(LOG_TAG, "Error while checking like allowed due to Exception: "
                    + e.getClass().getName() + " - " + e.getMessage());
            messageToClient(false);
        }
    }

    /**
     * Gets the url to check facebook was allowed.
     *
     * @return Url as String .
     */
    private String getFacebookAllowedUrl() {
        log("getFacebookAllowedUrl");
        final GenericParametersHelper parameterHelper = new GenericParametersHelper();

        final StringBuffer sb = new StringBuffer();
        // The base URL and the FacebookStatusUrl property are concatenated with no separator
        // added, so any slash must already be part of one of them.
        sb.append(ConfigurationHandler.getInstance().getConfigurationItem().getUrl());
        sb.append(ApplicationManager.getInstance().getConfigProperty(
                "FacebookStatusUrl"));
        // Add env first client id.
        final String env;
        // The env parameter is "live" when the credential manager uses the first client id,
        // otherwise "test".
        if (AndroidCredentialManager.getCredentialManager().usesFirstClientId()) {
            env = "live";
        } else {
            env = "test";
        }
        final UrlBuilder ub = new UrlBuilder(sb.toString());
        ub.addParameter(QUERY_PARAM_ENV, env);
        parameterHelper.addGenericParameters(ub, getApplicationContext());
        // The logged text is only the base in sb; env and the generic parameters appear only in
        // the returned UrlBuilder string.
        log("facebookAllowedUrl = " + sb.toString());
        return ub.toString();
    }

    @Override
    public void setFacebookLikeAllowedResult(final boolean likeAllowed, final String mouseOverText) {
        log("setFacebookLikeAllowedResult. allowed = " + likeAllowed);
        // Answers the oldest queued client, which need not be the one whose request started this
        // check.
        messageToClient(likeAllowed);
    }

    /**
     * Checks if facebook account is available.
     * <p/>
     * @return <code>true</code> if account is available.
     */
    private boolean isFacebookAccountAvailable() {
        log("Checking if facebook account is available");

        // Starts false, so a null proxy, any Exception, or a NoClassDefFoundError when the proxy
        // classes are absent at run time all count as no account.
        boolean result = false;
        try {
            log("Checking if facebook account is available against SemcFacebookFactory");
            final SemcFacebook semcFacebook = SemcFacebookFactory.createSemcFacebook();
            if (semcFacebook != null) {
                result = semcFacebook.isEnabled(getApplicationContext());
            } else {
                log("SemcFacebookFactory.createSemcFacebook() returned null");
            }
        } catch (Exception e) {
            log("could not find semc facebook factory");
        } catch (NoClassDefFoundError e) {
            log("could not find semc facebook factory NoClassDefFoundError");
        }
        log("Facebook account is available: " + result);
        return result;
    }

    /**
     * Send response message to client.
     * @param likeAllowed <code>true</code> if like is allowed.
     * @param clientMessenger Client to send message to.
     */
    private void messageToClient(final boolean likeAllowed, final Messenger clientMessenger) {
        log("sending facebook like response to client: " + likeAllowed);
        final int okResponse = likeAllowed ? FB_LIKE_ALLOWED : FB_LIKE_NOT_ALLOWED;
        try {
            // Message.obtain with a null handler only carries the what code; a RemoteException
            // drops the reply without notice.
            clientMessenger.send(Message.obtain(null, okResponse));
        } catch (RemoteException e) {
        }
    }

    /**
     * Send response message to client.
     * @param likeAllowed <code>true</code> if like is allowed.
     */
    private void messageToClient(final boolean likeAllowed) {
        log("sending facebook like response to client: " + likeAllowed);
        try {
        	Messenger clientMessenger;
        	int okResponse;
            synchronized (clientMessengerList) {
                // Removing index 0 makes the queue first-in first-out. On an empty list remove
                // throws IndexOutOfBoundsException, which the generic catch below turns into a log
                // line.
                clientMessenger = clientMessengerList.remove(0);
                okResponse = likeAllowed ? FB_LIKE_ALLOWED : FB_LIKE_NOT_ALLOWED;
            }
            // Sending outside the synchronized block keeps the lock held only for the list change.
            clientMessenger.send(Message.obtain(null, okResponse));
        } catch (RemoteException e) {
        } catch (Exception e){
        	Log.e(LOG_TAG,"something went wrong when trying to send message back to client.");
        }

    }

    /**
     * Method is called by Application Manager if server calls fails.
     * @param exception Exception that was caught.
     * @param errorMessage Error message.
     */
    @Override
    public void notifyApplicationInitFailed(final Exception exception, final String errorMessage) {
        Log.e(LOG_TAG, "notifyApplicationInitFailed, message=" + errorMessage +
                " exception=" + exception.getMessage());
        // Answers only the oldest queued client with false.
        messageToClient(false);
    }

    @Override
    public void notifyApplicationInitiated() {
        log("notifyApplicationInitiated");
        // Initialization is done, so the server check now runs for the queued client.
        askServerForLikeAllowed();

    }

    /**
     * Logs through ModelImpl.
     *
     * @param s Strings.
     */
    protected void log(final String s) {
        ModelImpl.log(LOG_TAG, s);
    }

}
