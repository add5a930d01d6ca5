/*
 * Checks the sounds the app plays for device voice frames and for the spoken result. MediaPlayer
 * data sources are recorded in order in "played". The tests compare them with the asset files
 * named in the expected sequences. A DataCallback listener shows that device tip frames are
 * reported as errors and play nothing.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetFileDescriptor;

import app.pressure.data.TestSettings;

import callback.DataCallback;

import cn.com.heaton.blelibrary.ble.Ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pressure.ble.PressureBleManager;

public class VoiceTest extends AppTest {
    private final List<DataSource> played = new ArrayList<>();
    private Ble.Peripheral tester;

    @Before
    public void connect() {
        // Each asset descriptor maps to a source keyed by its offset, so played sources compare
        // equal to the ones that sounds() builds.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Each source given to a player is recorded in order, with a 100 ms media length so
            // playback ends quickly.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        tester = connectTester();
    }

    @Test
    public void voiceFrameAndAnnouncementPlayTheirNumbersInOrder() throws Exception {
        // A voice frame with value 5 plays only the clip "3".
        send(frame(0x57, 0x50, 0x47, 0x03, 1, 5));
        assertEquals(sounds("3"), played);

        played.clear();
        send(status(2, 2, 1, 1, 1000, 985, 990, 29, 50, 30, 0));
        // The status query is answered "success"; after 2 s the spoken result plays its numbers,
        // with "dot.mp3" for each decimal point.
        assertEquals("success", dart.call("blue.flutter.io/blueConnectionStatus", "getDeviceConnectStatus", null).value());
        idleFor(2000);
        assertEquals(sounds("10", "10", "30", "9", "dot.mp3", "8", "5", "0", "dot.mp3", "1", "5"), played);
    }

    @Test
    public void spokenNumberRulesAndDeviceTips() throws Exception {
        // Voice values 1 and 10 play "1" and "5".
        send(frame(0x57, 0x50, 0x47, 0x03, 1, 1));
        send(frame(0x57, 0x50, 0x47, 0x03, 1, 10));
        assertEquals(sounds("1", "5"), played);

        played.clear();
        send(status(2, 3, 1, 1, 980, 975, 990, 19, 50, 20, 0));
        // announceResult, called directly, speaks the values from the latest status frame.
        PressureBleManager.getInstance().announceResult();
        idleFor(2000);
        assertEquals(sounds("10", "2", "9", "dot.mp3", "8", "20", "9", "dot.mp3", "7", "5",
                "0", "dot.mp3", "0", "5"), played);

        List<String> errors = new ArrayList<>();
        PressureBleManager.getInstance().addDataListener(new DataCallback() {
            @Override
            public void onData(TestSettings data) {
            }

            @Override
            public void onError(String errorMsg) {
                errors.add(errorMsg);
            }
        });
        played.clear();
        // Tips 0x0b to 0x0d each reach onError once and play no sound.
        for (int tip = 0x0b; tip <= 0x0d; tip++) {
            send(frame(0x57, 0x50, 0x47, 0x03, 1, tip));
        }
        assertEquals(3, errors.size());
        assertEquals(0, played.size());
    }

    private void send(byte[] frame) {
        tester.send(frame);
        // Idles 2 s after each frame so queued clips finish playing.
        idleFor(2000);
    }

    /**
     * Builds the expected sources from the asset offsets, using the same "asset@" key as the
     * transform in connect.
     */
    private List<DataSource> sounds(String... names) throws Exception {
        List<DataSource> sources = new ArrayList<>();
        for (String name : Arrays.asList(names)) {
            try (AssetFileDescriptor fd = app.getAssets().openFd(name)) {
                sources.add(DataSource.toDataSource("asset@" + fd.getStartOffset()));
            }
        }
        return sources;
    }
}
