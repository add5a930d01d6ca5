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
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pressure.ble.PressureBleManager;

/**
 * Starts the app as Android does (MyApplication, then MainActivity) in a fresh process: the
 * process-wide singletons of an earlier test are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected FlutterEngine engine;
    protected DartExecutor dart;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Ble.clearRange();
        OfflineMapComponent.CATALOG.clear();
        startMainActivity();
    }

    /** A new start of the app, as after a restart of the process. */
    protected void restart() throws Exception {
        app.onCreate();
        startMainActivity();
    }

    private void startMainActivity() throws Exception {
        clear(BTConnection.class, "mBTConnection");
        clear(MyLocationManager.class, "mLocationManager");
        clear(CleanImage.class, "mCleanImage");
        clear(PressureBleManager.class, "instance");
        Robolectric.buildActivity(MainActivity.class).setup();
        engine = FlutterEngineCache.getInstance().get(MyApplication.FLUTTER_ENGINE_ID);
        dart = engine.getDartExecutor();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
