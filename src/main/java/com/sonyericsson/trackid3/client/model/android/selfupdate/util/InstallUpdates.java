/*
 * Downloads an update package and hands it to an external install service, as a thread that the
 * constructor starts. run first checks that some service answers the installer action, then
 * downloads the URL to a private file named by config, then binds to that service with this object
 * as the connection. When the connection arrives, onServiceConnected checks that the downloaded
 * archive has this application's package name, asks the service to install it and unbinds. A
 * static IS_DOWNLOADING flag covers download, bind and install, so an instance started meanwhile
 * returns without downloading. Other failures clear that flag and report an error key through
 * SelfUpdateStatus.
 */
package com.sonyericsson.trackid3.client.model.android.selfupdate.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.sonyericsson.genericinstaller.android.IGenericInstallService;
import com.sonyericsson.trackid3.client.model.ModelImpl;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.cache.Storage;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateManagerDefines;
import com.sonyericsson.trackid3.client.model.android.selfupdate.SelfUpdateStatus;
import com.sonyericsson.trackid3.client.model.utils.HttpConnectionManager;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The InstallUpdates class.
 */
public class InstallUpdates extends Thread implements ServiceConnection {

    private static final String LOG_TAG = "InstallUpdates";
    private String url;
    private String fileName;
    private SelfUpdateStatus updateStatus;
    private final Context context;
    /**
     * Set in run and checked in onServiceConnected; run only ever sets GENERIC_INSTALLER.
     */
    private int installerType;
    /**
     * Size of both the BufferedInputStream buffer and the read chunk, so progress is reported at
     * most every 4096 bytes.
     */
    private static final int IO_BUFFER_SIZE = 4096;

    /**
     * Constructor
     *
     * @param ctx
     *            the Context.
     * @param url
     *            the URL.
     * @param status
     *            the SelfUpdateStatus
     */
    public InstallUpdates(final Context ctx, final String url, final SelfUpdateStatus status) {
        this.context = ctx;
        this.url = url;
        this.updateStatus = status;
        // The file is written in the app's files directory, and onServiceConnected rebuilds the
        // same path from getFilesDir.
        this.fileName = ApplicationManager.getInstance().getConfigProperty("trackidUpdateFileName");
        start();
    }

    @Override
    public void run() {
        // The same intent is used to look up the service and later to bind to it.
        final Intent iService = new Intent("com.sonyericsson.genericinstaller.android.GenericInstallService");
        installerType = GENERIC_INSTALLER;

        // GenericInstaller
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> packagesFound = packageManager.queryIntentServices(iService, 0);
        // When nothing resolves the action, no download is attempted and the stored critical flag
        // is cleared.
        if (packagesFound.isEmpty()) {
            // No GenericInstaller found
            log("GenericInstaller not found");
            Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
            updateStatus.updateError("errorSelfUpdateUpdateFailed");
            return;
        } else {
            // download file
            boolean result = downloadPackage(url);

            // downloadPackage has already reported its own failures, or refused quietly because
            // another download is running, so run just stops here.
            if (result) {
                // do nothing
            } else {
                // download failed, return;
                return;
            }
        }
        try {
            // Start Generic Installer
            boolean bound = context.bindService(iService, this, Context.BIND_AUTO_CREATE);
            // The critical flag and subscriberInfo are reset after the bind attempt whatever its
            // result.
            Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
            Storage.set(context, "subscriberInfo", (String) null);
            // A false return means no connection will arrive, so the flag is released here instead
            // of in onServiceConnected.
            if (!bound) {
                IS_DOWNLOADING = false;
                updateStatus.updateError("errorSelfUpdateUpdateFailed");
            }
        } catch (SecurityException e) {
            // bindService throws SecurityException when the caller may not bind to the service;
            // that is handled like a failed bind.
            IS_DOWNLOADING = false;
            updateStatus.updateError("errorSelfUpdateUpdateFailed");
        }
    }

    /**
     * the GENERIC_INSTALLER.
     */
    private static final int GENERIC_INSTALLER = 0;

    /**
     * If an update is being downloaded.
     */
    private static volatile boolean IS_DOWNLOADING = false;

    private boolean downloadPackage(final String url) {
        boolean result = false;

        // The test and set happen under the class lock, so two threads cannot both see false and
        // both start downloading.
        synchronized (InstallUpdates.class) {
            if (IS_DOWNLOADING) {
                return false;
            }
            IS_DOWNLOADING = true;
        }

        // Download an application given the URL of the apk
        HttpConnectionManager hcon;
        try {
            hcon = new HttpConnectionManager(url);
            hcon.setOverrideGetMethod(true);
            hcon.setIncludeCommonHeaders(false);
            hcon.setIncludeAuthenticationHeaders(false);
            hcon.setUserHeader("User-Agent", Build.DEVICE);
            hcon.setUserHeader("Accept-Language",
                    "en");
            hcon.get(true);
        } catch (Exception e) {
            // Connection setup errors are reported as a failed download
            IS_DOWNLOADING = false;
            Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
            updateStatus.updateError("errorSelfUpdateDownloadFailed");
            return false;
        }

        InputStream in = null;
        BufferedInputStream bufin = null;
        OutputStream out = null;
        try {
            long contentLength = hcon.getContentLength();
            // A successful status without a positive length counts as a failed download. This also
            // keeps totalSize nonzero for the percentage division below.
            if (hcon.isSuccess() && contentLength > 0) {
                // The old file is removed first so a shorter new package leaves no old bytes
                // behind.
                context.deleteFile(fileName);
                out = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                in = hcon.getResponseStream();
                bufin = new BufferedInputStream(in, IO_BUFFER_SIZE);
                final byte[] buffer = new byte[IO_BUFFER_SIZE];
                int size;
                long totalSize = contentLength;
                int downloadedData = 0;
                long percent = 0;
                while ((size = bufin.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                    downloadedData += size;
                    // Multiplying by 100L before dividing keeps integer precision; 2048 of 8192
                    // bytes gives 25. The cap covers a body longer than the reported length.
                    percent = (downloadedData * 100L) / totalSize;
                    if (percent > 100) {
                        percent = 100;
                    }
                    updateStatus.downloadProgress((int) percent);
                }
                out.flush();
                result = true;
            } else {
                IS_DOWNLOADING = false;
                Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
                updateStatus.updateError("errorSelfUpdateDownloadFailed");
            }
        } catch (IOException e) {
            IS_DOWNLOADING = false;
            Storage.set(context, SelfUpdateManagerDefines.SHARED_PREFERENCES_CRITICAL_AVAILABLE, false);
            updateStatus.updateError("errorSelfUpdateDownloadFailed");
        } finally {
            // Closing bufin also closes the response stream in that it wraps, so in needs no close
            // of its own.
            closeStream(out);
            closeStream(bufin);
        }

        return result;
    }

    /**
     * Close an open stream if it's not closed.
     *
     * @param closeable
     *            The stream.
     */
    private void closeStream(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log("Error on closing stream");
            }
        }
    }

    /**
     * Check the package name in the downloaded file by reading the manifest.
     *
     * @param file
     *            path of the file
     * @return true if the file has this application's package name
     */
    private boolean checkPackageName(final String file) {
        boolean result = false;

        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        // getPackageArchiveInfo returns null for a file it cannot parse, which leaves the result
        // false.
        info = pm.getPackageArchiveInfo(file, PackageManager.GET_META_DATA);
        if (info != null) {
            final String packagename = info.packageName;
            if (context.getPackageName().equals(packagename)) {
                result = true;
            } else {
                log("checkPackageName(): unknown file!");
            }
        }
        return result;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        boolean result = false;
        try {
            // This matches the path openFileOutput wrote to in downloadPackage.
            final String filePath = context.getFilesDir().getAbsolutePath() + "/" + fileName;
            if (checkPackageName(filePath)) {
                if (installerType == GENERIC_INSTALLER) {
                    log("GenericInstaller selected");
                    // Install mode code passed to the service as the second argument of
                    // installApplication.
                    final int INSTALL_EXTERNAL_DEVICE_SILENT = 2;
                    final IGenericInstallService installService = IGenericInstallService.Stub
                            .asInterface(service);
                    int status = installService.installApplication(filePath, INSTALL_EXTERNAL_DEVICE_SILENT);
                    // Check status from install
                    if (status == 1) {
                        result = true;
                    }
                }
            }
        } catch (RemoteException e2) {
            log("installApplication failed");
        } finally {
            // The finally block covers a failed package check, a status other than 1 and a
            // RemoteException alike. It always releases the flag and unbinds after one install
            // attempt.
            if (!result) {
                updateStatus.updateError("errorSelfUpdateUpdateFailed");
            }
            IS_DOWNLOADING = false;
            context.unbindService(this);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Do nothing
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
