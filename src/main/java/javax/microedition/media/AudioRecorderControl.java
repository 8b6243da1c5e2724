package javax.microedition.media;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.control.RecordControl;

/**
 * Implementation of the recording control of the {@code MediaRecorder}.
 * <p>
 * This class follows the MMAPI specification. The audio is recorded in AMR format and stored 
 * temporarily in a file that is later on committed to the output stream provided in method
 * {@code setRecordStream}.
 *
 */
public class AudioRecorderControl implements RecordControl {

    /**
     * The current player.
     */
    private AudioRecorderPlayer aPlayer;

    /**
     * The output stream to write to.
     */
    private OutputStream aOutputStream;

    /**
     * Creates a new recording control
     * 
     * @param audioRecorderPlayer The player this control belongs to
     */
    protected AudioRecorderControl(AudioRecorderPlayer audioRecorderPlayer) {
        aPlayer = audioRecorderPlayer;
    }

    public void commit() throws IOException {
        // Writes to the stream passed to setRecordStream, which must be called before commit.
        aPlayer.commit(aOutputStream);
    }

    public void reset() throws IOException {
        aPlayer.reset();
    }

    public void setRecordStream(OutputStream outputStream) {
        aOutputStream = outputStream;
    }

    public void startRecord() {
        // Only prepares the recorder; recording itself begins when the player's start() is called.
        aPlayer.prepare();
    }

    public void stopRecord() {
        aPlayer.stop();
    }
}
