package com.sonyericsson.trackid3.client.model.android.cache;

import android.content.Context;

import com.sonyericsson.trackid3.client.model.ModelImpl;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cache handles the cache storage. It works as a memory of downloaded images and/or xml data.
 */
public class Cache {

    /**
     * The Debug log tag.
     */
    private static final String LOG_TAG = "Cache";

    /**
     * The application context.
     */
    private Context context = null;

    /**
     * Constructs a cache object for a given application context.
     */
    public Cache(final Context context) {
        this.context = context;
    }

    /**
     * Tells whether a file already exists in cache.
     * 
     * @param filename Name of the file.
     * @return True if the file exists.
     */
    public boolean fileExists(final String filename) {
        // Existence is tested by opening the file; any failure to open or close it counts as
        // absent.
        boolean exists = false;
        try {
            FileInputStream stream = context.openFileInput(filename);
            exists = true;
            stream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return exists;
    }

    /**
     * Saves the downloaded file to a persistent memory in this Android.
     * 
     * @param cis The input stream containing the data.
     * @param filename The name of the file.
     */
    public void saveFile(final InputStream cis, final String filename) {
        log("saveFile(" + filename + ")");
        try {
            // The whole stream is held in memory before writing. Errors are logged, not thrown, so
            // a caller cannot tell that a save did not happen.
            byte[] b = getBytes(cis);
            if (b == null) {
                log("ERROR when reading data for file " + filename);
                return;
            }
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            FileOutputStream outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                outputStream.write(b);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            log("ERROR file " + filename + " not found! " + e.getMessage());
        } catch (IOException e) {
            log("ERROR when saving file in Android! " + e.getMessage());
        }
    }

    /**
     * Gets a file in stream.
     * 
     * @param filename Name of the file.
     * @return InputStream of the file data.
     */
    public FileInputStream getFile(final String filename) {
        log("getFile(" + filename + ")");
        FileInputStream fis = null;
        try {
            // Returns null when the file is missing; the caller owns the returned stream and must
            // close it.
            fis = context.openFileInput(filename);
        } catch (FileNotFoundException e) {
            log("ERROR file " + filename + " not found! " + e.getMessage());
        }
        return fis;
    }

    /**
     * Gets all file names in the cache.
     * 
     * @return String[] of the file names.
     */
    public String[] getFiles() {
        log("getFiles()");
        String[] imageFiles = null;
        try {
            // Any failure yields null rather than an empty array, so callers must check for null.
            imageFiles = context.fileList();
        } catch (Exception e) {
            log("ERROR image files could not retrieved. " + e.getMessage());
        }
        return imageFiles;
    }

    /**
     * Removes the file with the given filename.
     * 
     * @param filename Name of the file.
     */
    public void removeFile(final String filename) {
        context.deleteFile(filename);
    }

    /**
     * Help method to return bytes from an InputStream.
     * 
     * @param cis The input.
     * @return The byte array.
     */
    private byte[] getBytes(final InputStream cis) {
        int len = 0;
        int size = 256;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[size];
        try {
            // read returns -1 at end of stream; a zero-length read writes nothing and the loop
            // continues.
            while ((len = cis.read(buf)) > -1) {
                bos.write(buf, 0, len);
            }
            // If reading fails, null is returned and nothing is saved.
            cis.close();
        } catch (IOException e) {
            return null;
        }
        return bos.toByteArray();
    }

    /**
     * Same log method used by all model objects.
     * 
     * @param s The message.
     */
    protected void log(final String s) {
        ModelImpl.log(LOG_TAG, s);
    }
}
