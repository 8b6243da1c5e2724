// Stands in for the device's MediaRecorder: when it stops, the output file holds the audio the microphone heard.
package host;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Robolectric's recorder writes no file. This one writes, as a device's encoder would, the encoded
 * audio that the microphone heard (nothing for silence).
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder extends ShadowMediaRecorder {

    /** The encoded audio the microphone hears. */
    public static volatile byte[] heard = new byte[0];

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            // A raw AMR file starts with its magic number.
            if (getOutputFormat() == MediaRecorder.OutputFormat.RAW_AMR) {
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            }
            out.write(heard);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
