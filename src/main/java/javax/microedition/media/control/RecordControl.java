package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

/**
 * Records what a player captures into a stream.
 */
public interface RecordControl extends Control {

    public void setRecordStream(OutputStream outputStream);

    public void startRecord();

    public void stopRecord();

    /**
     * Writes the recording to the record stream.
     */
    public void commit() throws IOException;
}
