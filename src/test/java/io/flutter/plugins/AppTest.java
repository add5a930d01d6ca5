/*
 * Base for app-level Robolectric tests. Before each test it grants location, turns Bluetooth on,
 * and empties the fake BLE range and the offline map catalog. It then starts MainActivity and
 * keeps its engine and Dart executor. Static singletons of BTConnection, MyLocationManager,
 * CleanImage and PressureBleManager are nulled by reflection before each start, so restart() can
 * run the app's onCreate and the activity setup again, as a new process would. Helpers connect a
 * tester through the Dart channels, build raw frames, and idle the main looper.
 */
package io.flutter.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.Ble;
import com.tencent.map.sdk.comps.offlinemap.OfflineMapComponent;
import com.vasen.sspe.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import pressure.ble.PressureBleManager;

/**
 * Starts the app as Android does (MyApplication, then MainActivity) in a fresh process: the
 * process-wide singletons of an earlier test are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String TESTER = "星管家服务-01";
    protected static final UUID SERIAL = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    protected Application app;
    protected FlutterEngine engine;
    protected DartExecutor dart;
    protected ActivityController<MainActivity> screen;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the app's startup already sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Devices put in range by an earlier test are removed before this one starts.
        Ble.clearRange();
        OfflineMapComponent.CATALOG.clear();
        startMainActivity();
    }

    /** A new start of the app, as after a restart of the process. */
    protected void restart() throws Exception {
        // Runs the app's onCreate again, then the same singleton reset and activity start as
        // startApp.
        app.onCreate();
        startMainActivity();
    }

    private void startMainActivity() throws Exception {
        // Each named static field is set to null, so no instance from an earlier start is left in
        // it when the activity is set up.
        clear(BTConnection.class, "mBTConnection");
        clear(MyLocationManager.class, "mLocationManager");
        clear(CleanImage.class, "mCleanImage");
        clear(PressureBleManager.class, "instance");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Looked up after setup, from the same cache that MainActivity reads.
        engine = FlutterEngineCache.getInstance().get(MyApplication.FLUTTER_ENGINE_ID);
        dart = engine.getDartExecutor();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // set with a null target works only on static fields; an instance field would make this
        // throw.
        f.set(null, null);
    }

    /** Puts a pressure tester in range, scans, connects to it and waits until it is ready. */
    protected Ble.Peripheral connectTester() {
        Ble.Peripheral tester = Ble.putInRange(TESTER, "00:11:22:33:44:55", SERIAL);
        // The scan's reply is not kept; the connect call below picks index 0 from that scan's
        // result.
        dart.call("blue.flutter.io/blueConnection", "getBlueList", null);
        idle();
        DartExecutor.Reply connected = dart.call("blue.flutter.io/blueConnectionItem", "getBlueListItem", "{\"index\":0}");
        idle();
        // Fails the test unless the connect reply is the string "success".
        org.junit.Assert.assertEquals("success", connected.value());
        return tester;
    }

    /** A status frame: mode, group, state, step, p1..p3 (x100), then two times as minute and second. */
    protected static byte[] status(int mode, int group, int state, int step, int p1, int p2, int p3,
                                   int min1, int sec1, int min2, int sec2) {
        // Each pressure goes out as two bytes, high byte first: p1 800 gives 0x03 then 0x20. The
        // fifth byte, 14, is the count of bytes after it: four single bytes, three pairs and four
        // time bytes, 4 + 6 + 4.
        return new byte[]{0x57, 0x50, 0x47, 0x01, 14, (byte) mode, (byte) group, (byte) state, (byte) step,
                (byte) (p1 >> 8), (byte) p1, (byte) (p2 >> 8), (byte) p2, (byte) (p3 >> 8), (byte) p3,
                (byte) min1, (byte) sec1, (byte) min2, (byte) sec2};
    }

    protected static byte[] frame(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Each value is cast, so only its low eight bits are kept: 0xff and -1 give the same
            // byte.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs what becomes due, for code that
        // posts with a delay.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
