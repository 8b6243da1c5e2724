package javax.microedition.media;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of the player using a {@code MediaRecorder}.
 * <p>
 * This class follows the MMAPI specification but stores the audio in a AMR file. 
 *
 */
public class AudioRecorderPlayer implements Player {

    /**
     * The MediaRecorder to use.
     */
    private MediaRecorder aMediaRecorder;

    /**
     * The locator that defines the audio to play.
     */
    private String aLocator;

    /**
     * The temporary file the audio should be saved in.
     */
    private File vTemp;

    /**
     * The AMR file the audio is saved in.
     */
    private String aAmrPath;

    /**
     * Creates a new AudioRecorderPlayer for the given locator
     * 
     * @param locator The locator of the audio to play
     */
    protected AudioRecorderPlayer(String locator) {
        aLocator = locator;
        aMediaRecorder = new MediaRecorder();
    }

    public void close() {
        aMediaRecorder.release();
        // vTemp is set in realize(), which must have run before close.
        vTemp.delete();
    }

    public Control getControl(String controlType) {
        if (controlType == null) {
            throw new IllegalArgumentException("controlType cannot be null");
        }
        return "RecordControl".equals(controlType) ? new AudioRecorderControl(this) : null;
    }

    public void realize() {
        try {
            // Null arguments give the default ".tmp" suffix and the system temp directory.
            vTemp = File.createTempFile("audio", null, null);
            aAmrPath = vTemp.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, all before prepare().
        aMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        aMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        aMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        aMediaRecorder.setOutputFile(aAmrPath);
    }

    public void start() {
        aMediaRecorder.start();
    }

    /**
     * Prepares the MediaRecorder. Should be called before start 
     */
    protected void prepare() {
        try {
            aMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the MediaRecorder
     */
    protected void reset() {
        try {
            aMediaRecorder.reset();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * AMR header written before the recorded data
     */
    static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };

    /**
     * Commits the recorded audio to an OutputStream
     * 
     * @param outputStream The OutputStream to write to
     */
    protected void commit(OutputStream outputStream) throws IOException {
        //Write the header first
        outputStream.write(AMR_HEADER);
        // The recorded file already starts with its own AMR header, which is skipped.
        FileInputStream fis = new FileInputStream(aAmrPath);
        try {
            fis.skip(AMR_HEADER.length);
            byte[] buf = new byte[256];
            int count;
            count = fis.read(buf);
            // read returns -1 at end of stream. It never returns 0 for this non-empty buffer, so the
            // loop ends only at end of data.
            while (count > 0) {
                outputStream.write(buf, 0, count);
                count = fis.read(buf);
            }
        } finally {
            fis.close();
        }
    }

    public void stop() {
        // Valid only after start(); MediaRecorder rejects stop in other states.
        aMediaRecorder.stop();
    }
}
