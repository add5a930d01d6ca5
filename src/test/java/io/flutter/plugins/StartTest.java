/*
 * Checks what the app sets up at start: Dart is running, the app context is set, the preferences
 * type starts empty, exactly these thirteen method channels are registered, and the map view type
 * uses MyViewFactory.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startRegistersEveryChannelAndTheMapView() {
        assertTrue(dart.isExecutingDart());
        assertNotNull(MyApplication.getAppContext());
        assertEquals("", MyApplication.getSharedPreferencesType());
        // Comparing sets means an extra or missing channel fails the test, whatever the order of
        // registration.
        assertEquals(new HashSet<>(Arrays.asList(
                "blue.flutter.io/blueConnectionOpen", "blue.flutter.io/blueConnectionStatus",
                "blue.flutter.io/intelligent", "blue.flutter.io/pressure", "blue.flutter.io/blueConnection",
                "blue.flutter.io/intelligentSetting", "blue.flutter.io/pressureSetting",
                "blue.flutter.io/blueConnectionStopVoice", "blue.flutter.io/unRegister",
                "blue.flutter.io/history_result", "blue.flutter.io/blueConnectionItem",
                "com.flutter.FlutterView/myLocation", "clean.flutter.io/cleanImage")),
                new HashSet<>(dart.channels()));
        assertTrue(engine.getPlatformViewRegistry().getFactories()
                .get("plugins.flutter.io/custom_platform_view") instanceof MyViewFactory);
    }
}
