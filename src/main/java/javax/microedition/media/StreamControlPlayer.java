package javax.microedition.media;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

/**
 * Implementation of the RecordControl that serves the contents of an asset.
 * <p>
 * On commit, the asset at the given path is copied to the output stream provided in method
 * {@code setRecordStream}.
 *
 */
public class StreamControlPlayer implements RecordControl, Player {
    /**
     * The static reference to Asset Manager in order to load asset contents.
     */
    private static AssetManager cAssetManager;

    /**
     * The output stream to write to.
     */
    private OutputStream aOutputStream;

    /**
     * The relative path of the asset.
     */
    private String aPath;

    /**
     * The path is relative to the asset root and is resolved by the shared AssetManager.
     */
    public StreamControlPlayer(String pPath) {
        aPath = pPath;
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.control.RecordControl#commit()
     */
    public void commit() throws IOException {
        // setAssets must have been called first; the manager is static and shared by every
        // instance.
        InputStream vIn = cAssetManager.open(aPath);
        byte[] buf = new byte[256];
        int count;
        count = vIn.read(buf);
        // Copies in 256-byte chunks until read returns -1 at end of the asset.
        while (count > 0) {
            aOutputStream.write(buf, 0, count);
            count = vIn.read(buf);
        }
        vIn.close();
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.control.RecordControl#reset()
     */
    public void reset() throws IOException {
    }

    /**
     * A method that sets the asset manager before using this class for anything else.
     * @param pAssetManager The asset manager for the package view - it is used in order to resolve relative paths.
     */
    public static void setAssets(AssetManager pAssetManager) {
        // The manager is shared by all instances; the last call replaces the previous one.
        cAssetManager = pAssetManager;
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.control.RecordControl#setRecordStream(java.io.OutputStream)
     */
    public void setRecordStream(OutputStream outputStream) {
        aOutputStream = outputStream;
    }

    /* (non-Javadoc)
    * @see javax.microedition.media.control.RecordControl#startRecord()
    */
    public void startRecord() {
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.control.RecordControl#stopRecord()
     */
    public void stopRecord() {
    }

    public void close() {
    }

    /**
     * The requested type is ignored, and null is accepted too.
     */
    public Control getControl(String controlType) {
        // This player is its own control for any requested type
        return this;
    }

    public void realize() {
    }

    public void start() {
    }
}
