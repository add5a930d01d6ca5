/*
 * Tests scanning, connecting and the flow of readings over the app's Dart channels, with devices
 * placed in the fake BLE range. A scan replies with a JSON list holding the first device named
 * TESTER, and an empty list when Bluetooth is off. After a connect, a status frame is delivered on
 * the intelligent channel. unRegister stops that flow, and a status call brings it back only once
 * 2000 ms have passed.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import cn.com.heaton.blelibrary.ble.Ble;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConnectionTest extends AppTest {
    private static final String LIST = "blue.flutter.io/blueConnection";
    private static final String STATUS = "blue.flutter.io/blueConnectionStatus";
    private static final String READINGS = "blue.flutter.io/intelligent";

    @Test
    public void scanAnswersTheFirstTester() throws Exception {
        Ble.putInRange("Other", "AA:00:00:00:00:01", SERIAL);
        Ble.putInRange(TESTER, "AA:00:00:00:00:02", SERIAL);
        DartExecutor.Reply reply = dart.call(LIST, "getBlueList", null);
        idle();

        // The scan reply is a JSON array string, one object for each device offered.
        JSONArray devices = new JSONArray((String) reply.value());
        assertEquals(1, devices.length());
        JSONObject device = devices.getJSONObject(0);
        assertEquals("AA:00:00:00:00:02", device.getString("mBleAddress"));
        assertEquals(TESTER, device.getString("mBleName"));
        assertEquals(TESTER, device.getString("mBleAlias"));
        // A tester that has only been scanned reports connection state 0.
        assertEquals(0, device.getInt("mConnectionState"));
    }

    @Test
    public void scanOffersNoOtherDeviceAndOnlyOneTester() throws Exception {
        Ble.putInRange("Other", "AA:00:00:00:00:01", SERIAL);
        // With only a non-tester in range, the scan does not answer.
        assertFalse(scan().isAnswered());

        Ble.putInRange(TESTER, "AA:00:00:00:00:02", SERIAL);
        Ble.putInRange(TESTER + "B", "AA:00:00:00:00:03", SERIAL);
        // TESTER and TESTER plus "B" are both in range, yet the list has one entry.
        assertEquals(1, new JSONArray((String) scan().value()).length());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With the adapter off, the scan answers an empty JSON array at once.
        assertEquals("[]", scan().value());
    }

    @Test
    public void connectAnswersSuccessAndReadingsFlow() {
        Ble.Peripheral tester = connectTester();
        assertTrue(tester.device.isConnected());
        // Mode, group, state and step are 1; pressures 800, 790 and 795 stand for 8.00, 7.90 and
        // 7.95; times are 1:05 and 29:55.
        tester.send(status(1, 1, 1, 1, 800, 790, 795, 1, 5, 29, 55));
        idle();
        assertEquals(1, dart.received(READINGS).size());
    }

    @Test
    public void unRegisterStopsReadingsUntilTheStatusCallAddsThemBack() {
        assertEquals("disconnect", dart.call(STATUS, "getDeviceConnectStatus", null).value());
        Ble.Peripheral tester = connectTester();
        dart.call("blue.flutter.io/unRegister", "unRegister", null);
        tester.send(status(1, 1, 1, 1, 800, 790, 795, 1, 5, 29, 55));
        idle();
        assertEquals(0, dart.received(READINGS).size());

        assertEquals("success", dart.call(STATUS, "getDeviceConnectStatus", null).value());
        // 1900 ms after the status call, readings are still held back; after 100 ms more, 2000 ms
        // in all, the next frame gets through.
        idleFor(1900);
        tester.send(status(1, 1, 1, 1, 800, 790, 795, 1, 5, 29, 55));
        idle();
        assertEquals(0, dart.received(READINGS).size());
        idleFor(100);
        tester.send(status(1, 1, 1, 1, 800, 790, 795, 1, 5, 29, 55));
        idle();
        assertEquals(1, dart.received(READINGS).size());
    }

    @Test
    public void stopVoiceClearsTheStoredScanName() throws Exception {
        Ble.putInRange(TESTER, "AA:00:00:00:00:02", SERIAL);
        assertTrue(scan().isAnswered());
        // A scan that finds the tester stores its name under blueScan in the preferences.
        assertEquals(TESTER, PreferenceUtil.getString("blueScan"));
        dart.call("blue.flutter.io/blueConnectionStopVoice", "stopVoice", null);
        // stopVoice removes the stored name, and a later scan still answers.
        assertNull(PreferenceUtil.getString("blueScan"));
        assertTrue(scan().isAnswered());
    }

    private DartExecutor.Reply scan() {
        DartExecutor.Reply reply = dart.call(LIST, "getBlueList", null);
        idle();
        return reply;
    }
}
