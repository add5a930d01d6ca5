/*
 * Feeds status and history frames from the simulated tester into the app and checks what reaches
 * Flutter. Readings go to the intelligent channel as "myMethod" JSON, results go to the result
 * channel, and the history_result channel waits for a history frame. Each test first connects the
 * tester and selects the intelligent group with a start pressure of 10.0; the readings use that
 * start pressure. The frames cover framing rules (split, stray leading bytes, short frames) and
 * the qualified or abnormal result states.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.com.heaton.blelibrary.ble.Ble;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ReadingsTest extends AppTest {
    private static final String READINGS = "blue.flutter.io/intelligent";
    private static final String RESULT = "blue.flutter.io/intelligent_result";
    /**
     * The tests expect this history frame to give two items: minute 1 at 9.98 and minute 2 at
     * 9.85.
     */
    private static final byte[] HISTORY = {0x57, 0x50, 0x47, 0x05, 6, 1, 0x03, (byte) 0xe6, 2, 0x03, (byte) 0xd9};
    private Ble.Peripheral tester;

    @Before
    public void connect() {
        tester = connectTester();
        // Selecting the intelligent group with 10.0 sets the pressureStart that later readings
        // report.
        dart.call(READINGS, "getIntelligentValue", 10.0);
    }

    @Test
    public void smartReadingReachesFlutter() throws Exception {
        send(status(2, 2, 1, 1, 1000, 990, 995, 2, 5, 30, 0));
        MethodCall call = last(READINGS);
        assertEquals("myMethod", call.method);
        JSONObject reading = new JSONObject((String) call.arguments);
        assertEquals(2, reading.getInt("min"));
        // Seconds are zero-padded to two digits (5 becomes "05"), and pressure in hundredths
        // becomes text (995 becomes "9.95").
        assertEquals("05", reading.getString("sec"));
        assertEquals("intelligent", reading.getString("type"));
        assertEquals(10.0, reading.getDouble("pressureStart"), 1e-6);
        assertEquals("9.95", reading.getString("pressureReal"));
    }

    @Test
    public void readingRulesOfModesTimesAndFrames() throws Exception {
        // In this mode the start pressure is the reading's own 7.95, not the 10.0 set in connect,
        // and 42 seconds needs no padding.
        send(status(1, 1, 1, 1, 800, 790, 795, 0, 42, 30, 0));
        JSONObject normal = new JSONObject((String) last(READINGS).arguments);
        assertEquals(7.95, normal.getDouble("pressureStart"), 1e-6);
        assertEquals("7.95", normal.getString("pressureReal"));
        assertEquals("42", normal.getString("sec"));

        // A frame with mode 0 produces no reading, so the count stays 1.
        send(status(0, 0, 0, 1, 800, 790, 795, 0, 42, 30, 0));
        assertEquals(1, dart.received(READINGS).size());

        byte[] frame = status(2, 2, 1, 1, 1000, 990, 995, 0, 0, 30, 0);
        // A frame split across two notifications (first 7 bytes, then the rest) is put back
        // together into one reading.
        tester.send(Arrays.copyOfRange(frame, 0, 7));
        send(Arrays.copyOfRange(frame, 7, frame.length));
        assertEquals("00", new JSONObject((String) last(READINGS).arguments).getString("sec"));

        // Two stray bytes before a whole frame are skipped and the frame still parses, giving the
        // third reading.
        byte[] stray = new byte[frame.length + 2];
        stray[0] = 0x11;
        stray[1] = 0x22;
        System.arraycopy(frame, 0, stray, 2, frame.length);
        send(stray);
        assertEquals(3, dart.received(READINGS).size());
    }

    @Test
    public void qualifiedResultAsksForTheHistoryAndSendsIt() throws Exception {
        // This result state makes the app write to the device, and the last write is empty; no
        // result is sent until the history frame arrives.
        send(status(2, 2, 3, 1, 1000, 985, 990, 29, 50, 30, 0));
        assertArrayEquals(new byte[0], tester.written.get(tester.written.size() - 1));
        assertTrue(dart.received(RESULT).isEmpty());

        send(HISTORY);
        MethodCall call = last(RESULT);
        assertEquals("myMethod_result", call.method);
        JSONObject result = new JSONObject((String) call.arguments);
        assertEquals("10.00", result.getString("pressureStart"));
        assertEquals("9.85", result.getString("pressureEnd"));
        assertEquals("9.90", result.getString("pressureReal"));
        // down is the float difference of start and end, turned to text without rounding.
        assertEquals(10.00f - 9.85f + "", result.getString("down"));
        assertEquals("30", result.getString("duration"));
        // realTime 1790 is 29 min 50 s from the status frame; totalTime 1800 is the 30 minutes in
        // seconds.
        assertEquals("1790", result.getString("realTime"));
        assertEquals("1800", result.getString("totalTime"));
        assertEquals("合格", result.getString("result"));
        assertEquals("1", result.getString("time"));
        JSONArray items = new JSONArray(result.getString("items"));
        assertEquals(2, items.length());
        assertEquals(1, items.getJSONObject(0).getInt("min"));
        assertEquals(9.98, items.getJSONObject(0).getDouble("value"), 1e-4);
        assertEquals(9.85, items.getJSONObject(1).getDouble("value"), 1e-4);
    }

    @Test
    public void resultRulesOfStatesAndHistoryFrames() throws Exception {
        send(status(2, 2, 2, 1, 1000, 985, 990, 29, 50, 30, 0));
        // In the other result state, a history frame with no entries gives the other result label
        // and an empty items array.
        send(frame(0x57, 0x50, 0x47, 0x06, 0));
        JSONObject unqualified = new JSONObject((String) last(RESULT).arguments);
        assertEquals("异常", unqualified.getString("result"));
        assertEquals("[]", unqualified.getString("items"));

        send(status(2, 2, 3, 1, 1000, 985, 990, 29, 50, 30, 0));
        // A history frame shorter than its length byte says yields no items.
        send(frame(0x57, 0x50, 0x47, 0x05, 4, 1, 0x03, (byte) 0xe6, 2));
        assertEquals("[]", new JSONObject((String) last(RESULT).arguments).getString("items"));
    }

    @Test
    public void historyResultAnswersTheDeviceHistory() throws Exception {
        // The reply stays open until the device sends a history frame, and then carries its items.
        DartExecutor.Reply reply = dart.call("blue.flutter.io/history_result", "history_result", null);
        idle();
        assertFalse(reply.isAnswered());
        send(HISTORY);
        JSONArray items = new JSONArray((String) reply.value());
        assertEquals(2, items.length());
        assertEquals(2, items.getJSONObject(1).getInt("min"));
        assertEquals(9.85, items.getJSONObject(1).getDouble("value"), 1e-4);

        // After a disconnect, notifications are off, so the tester's frame goes nowhere and the
        // new reply is never answered.
        pressure.ble.PressureBleManager.getInstance().disconnect();
        DartExecutor.Reply offline = dart.call("blue.flutter.io/history_result", "history_result", null);
        idle();
        send(HISTORY);
        assertFalse(offline.isAnswered());
    }

    /**
     * Each frame is followed by idling the looper so the app handles it before the assertions.
     */
    private void send(byte[] frame) {
        tester.send(frame);
        idle();
    }

    private MethodCall last(String channel) {
        List<MethodCall> calls = dart.received(channel);
        return calls.get(calls.size() - 1);
    }
}
