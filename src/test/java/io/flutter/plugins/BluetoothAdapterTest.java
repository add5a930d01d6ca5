/*
 * Tests the Bluetooth-state channels. The open-status call answers only later, from a timer, with
 * true or false according to the adapter's state. The settings call answers notImplemented until a
 * status call has been made, and after that it starts the Bluetooth settings in a new task. A
 * phone without Bluetooth gets a toast at start and a null status.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class BluetoothAdapterTest extends AppTest {
    private static final String OPEN = "blue.flutter.io/blueConnectionOpen";

    @Test
    public void openStatusAnswersTheAdapterStateLater() throws Exception {
        DartExecutor.Reply on = dart.call(OPEN, "getBlueOpenStatus", "check");
        // Not yet answered when the call returns; the reply comes later from the timer.
        assertFalse(on.isAnswered());
        assertEquals(true, answerOf(on));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(false, answerOf(dart.call(OPEN, "getBlueOpenStatus", "check")));
    }

    /** The timer waits in real time; its reply then reaches Flutter on the main thread. */
    private static Object answerOf(DartExecutor.Reply reply) throws InterruptedException {
        // Polls up to 40 times, 50 ms apart, about two seconds in all, idling the main looper each
        // round so a posted reply is delivered; if none comes, value() is read anyway.
        for (int i = 0; i < 40 && !reply.isAnswered(); i++) {
            Thread.sleep(50);
            idle();
        }
        return reply.value();
    }

    @Test
    public void openSettingStartsTheBluetoothSettings() {
        // Before any status call, the settings method answers with the error notImplemented.
        assertEquals("notImplemented", dart.call("blue.flutter.io/blueConnectionOpenSetting", "getBlueOpenSetting", null).error());
        dart.call(OPEN, "getBlueOpenStatus", "check");
        dart.call("blue.flutter.io/blueConnectionOpenSetting", "getBlueOpenSetting", null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started.getAction());
        // Masked so that only the new-task flag is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void aPhoneWithoutBluetoothGetsAToast() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Support is read when the app starts, so the app is restarted after support is turned
        // off.
        restart();
        assertEquals("本机不支持蓝牙", ShadowToast.getTextOfLatestToast());
        assertNull(dart.call(OPEN, "getBlueOpenStatus", "check").value());
    }
}
