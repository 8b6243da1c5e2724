package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.sonyericsson.ia.comp.fingerprintservice.FingerPrintService;
import com.sonyericsson.trackid3.client.model.android.ApplicationManager;
import com.sonyericsson.trackid3.client.model.android.ApplicationUI;
import com.sonyericsson.trackid3.client.model.android.service.FacebookLikeService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import host.DeviceServices;
import host.GenericInstallService;
import host.ShadowMicrophoneRecorder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The device the app runs on, set up in one place for the tests and the start example: SD card
 * mounted, SIM ready, network connected, not in airplane mode, the device's services bound, and a
 * microphone that hears a tone.
 */
public final class Device {

    public static final String MCC = "240";
    public static final String MNC = "01";
    public static final String IMSI = "240011234567890";
    public static final String MSISDN = "+46701234567";
    public static final String IMEI = "355000011112222";

    private static volatile int toneHz;
    private static final List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();

    private Device() {
    }

    /** Sets the device up; returns the install service, which records what it installs. */
    public static GenericInstallService setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        telephony.setSimOperator(MCC + MNC);
        telephony.setSimCountryIso("se");
        telephony.setNetworkOperator(MCC + MNC);
        telephony.setSubscriberId(IMSI);
        telephony.setLine1Number(MSISDN);
        telephony.setDeviceId(IMEI);
        setAirplaneMode(false);
        bindOwn(app, FingerPrintService.class);
        bindOwn(app, FacebookLikeService.class);
        hear(0);
        hearClip(new byte[0]);
        // the speaker plays every sound the app loads, and the device remembers which
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short s = (short) (toneHz == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * toneHz * sample / 8000.0));
                    audioData[i] = (byte) s;
                    audioData[i + 1] = (byte) (s >> 8);
                }
                // 16-bit samples at 8 kHz come in at 16 bytes a millisecond
                if (isBlocking) {
                    try {
                        Thread.sleep(size / 16);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return size;
            }
        });
        return DeviceServices.bind(app);
    }

    /** The audio recorder encodes these bytes from now on (the audio a recording holds after its header). */
    public static void hearClip(byte[] encoded) {
        ShadowMicrophoneRecorder.heard = encoded;
    }

    /** The raw resources of the sounds the speaker has played, oldest first. */
    public static List<Integer> soundsPlayed() {
        return sounds.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList());
    }

    /** The microphone hears a sine of this frequency from now on; 0 is silence. */
    public static void hear(int hz) {
        toneHz = hz;
    }

    /** The app reads the setting where it stood before it moved to Settings.Global, as a device lets it. */
    public static void setAirplaneMode(boolean on) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
    }

    private static void bindOwn(Application app, Class<? extends Service> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        Service service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
    }

    /** Initialises the app as its screens do; returns the failure, or null once it is initialised. */
    public static Exception init() {
        final Exception[] failure = new Exception[1];
        final boolean[] done = new boolean[1];
        ApplicationManager.getInstance().initAsync(RuntimeEnvironment.getApplication(), "12.2", true, "MainActivity",
                new ApplicationUI() {
                    public void notifyApplicationInitFailed(Exception e, String extraInfoFromModel) {
                        failure[0] = e;
                        done[0] = true;
                    }

                    public void notifyApplicationInitiated() {
                        done[0] = true;
                    }
                });
        idleUntil(() -> done[0]);
        return failure[0];
    }

    /** Runs the main looper, to which the app's background work posts back, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
