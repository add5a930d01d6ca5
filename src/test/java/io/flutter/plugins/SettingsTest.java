/*
 * Checks how settings from Flutter become commands written to the tester, with the tester's writes
 * held in its written list. The group commands store the test type. A smart or normal setting is
 * range-checked, then sent, saved and answered success, or answered with an error and a toast. A
 * running test blocks settings. Device requests are answered with all configs, a maxK update or
 * the date. The maxK stored in the "config" preferences sets the smart weight limit.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.com.heaton.blelibrary.ble.Ble;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pressure.ble.PressureBleManager;

public class SettingsTest extends AppTest {
    private static final String SMART = "blue.flutter.io/intelligentSetting";
    private static final String NORMAL = "blue.flutter.io/pressureSetting";
    /**
     * The 16-byte small config expected for the "10kg" setting that smart("10kg", "9", "1.2", "6",
     * "20") sends.
     */
    private static final byte[] SMALL_9_6_12_20 = {9, 6, 12, 0, 20, 12, 1, 0, 10, 0, 0, 10, 0, 0, 10, 0};
    private Ble.Peripheral tester;

    @Before
    public void connect() {
        tester = connectTester();
        // Clears what connecting wrote, so index 0 is the first command of the test.
        tester.written.clear();
    }

    @Test
    public void groupCommandsStoreTheTypeAndSendTheGroup() {
        dart.call("blue.flutter.io/intelligent", "getIntelligentValue", 10.0);
        idle();
        // The intelligent group command is sent and "intelligent" is stored as the preferences
        // type; the pressure command then stores "pressure".
        assertArrayEquals(new byte[]{0x41, 0x54, 0x30, 0x02, 0x02, 0x02}, tester.written.get(0));
        assertEquals("intelligent", MyApplication.getSharedPreferencesType());

        dart.call("blue.flutter.io/pressure", "getPressureValue", 12.0);
        assertArrayEquals(new byte[]{0x41, 0x54, 0x30, 0x02, 0x01, 0x03}, tester.written.get(1));
        assertEquals("pressure", MyApplication.getSharedPreferencesType());

        // An int argument instead of a double sends nothing further.
        dart.call("blue.flutter.io/pressure", "getPressureValue", 8);
        assertEquals(2, tester.written.size());
    }

    @Test
    public void smartSettingIsSavedSentAndAnswered() throws Exception {
        DartExecutor.Reply reply = smart("10kg", "9", "1.2", "6", "20");
        assertEquals("smartSuccess", reply.value());
        // The command is a 5-byte header followed by the 16-byte small config.
        assertArrayEquals(concat(new byte[]{0x41, 0x54, 0x32, 0x11, 0x02}, SMALL_9_6_12_20), tester.written.get(0));

        // The small config is still stored after the app restarts.
        restart();
        assertArrayEquals(SMALL_9_6_12_20, PressureBleManager.getInstance().getStoredSmallConfig().toByteArray());
    }

    @Test
    public void normalSettingIsSavedSentAndAnswered() {
        DartExecutor.Reply reply = normal("8", "10", "12", "30", "20", "10");
        assertEquals("normalSuccess", reply.value());
        assertArrayEquals(new byte[]{0x41, 0x54, 0x31, 0x06, 8, 30, 10, 20, 12, 10}, tester.written.get(0));
    }

    @Test
    public void everyLimitOfTheSettingsIsChecked() {
        String[][] smartCases = {
                {"17", "1.0", "5", "15", "最大试压压力16"}, {"-1", "1.0", "5", "15", "最小试压压力0"},
                {"8", "1.0", "31", "15", "最长试压时间30min"}, {"8", "1.0", "5", "0", "最短试压时间1min"},
                {"8", "2.1", "5", "15", "2.0"}, {"8", "-0.1", "5", "15", "0.0"}};
        // Each out-of-range value shows its message as a toast, answers "smartFailed: " plus that
        // message, and writes nothing to the device.
        for (String[] c : smartCases) {
            DartExecutor.Reply reply = smart("8kg", c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertEquals("smartFailed: " + c[4], reply.error());
        }
        assertEquals("normalFailed: 最大试压压力16", normal("17", "8", "8", "30", "30", "30").error());
        assertEquals("normalFailed: 最小试压压力0", normal("8", "8", "-1", "30", "30", "30").error());
        assertEquals("normalFailed: 最长试压时间30min", normal("8", "8", "8", "30", "31", "30").error());
        assertEquals("normalFailed: 最短试压时间0min", normal("8", "8", "8", "30", "30", "-1").error());
        assertTrue(tester.written.isEmpty());
        // The boundary values themselves (weight 16 and 0, drop 2.0, times 30 and 1 or 0) are
        // accepted.
        assertTrue(smart("8kg", "16", "2.0", "30", "1").isAnswered());
        assertTrue(normal("16", "0", "0", "30", "0", "0").isAnswered());
    }

    @Test
    public void settingsAreRefusedWhileATestRuns() {
        // A status frame showing a test under way makes both settings fail with the same message
        // and write nothing.
        tester.send(status(1, 1, 1, 1, 800, 790, 795, 1, 5, 29, 55));
        idle();
        assertEquals("smartFailed: 工作中请勿修改设置", smart("10kg", "9", "1.2", "6", "20").error());
        assertEquals("工作中请勿修改设置", ShadowToast.getTextOfLatestToast());
        assertEquals("normalFailed: 工作中请勿修改设置", normal("8", "10", "12", "30", "20", "10").error());
        assertTrue(tester.written.isEmpty());
    }

    @Test
    public void badSettingsJsonThrows() {
        // An unknown type throws NullPointerException, a decimal weight or an empty time throws
        // NumberFormatException, and none of them is answered as an error.
        assertThrows(NullPointerException.class, () -> smart("9kg", "9", "1.2", "6", "20"));
        assertThrows(NumberFormatException.class, () -> smart("10kg", "9.0", "1.2", "6", "20"));
        assertThrows(NumberFormatException.class, () -> normal("8", "10", "12", "", "20", "10"));
    }

    @Test
    public void deviceRequestsGetConfigsAndDate() throws Exception {
        smart("10kg", "9", "1.2", "6", "20");
        tester.written.clear();
        // A config request frame is answered with every config in one write.
        tester.send(frame(0x57, 0x50, 0x47, 0x02, 0));
        idle();
        byte[] configs = tester.written.get(0);
        // 58 bytes: a 4-byte header, 6 normal bytes and three 16-byte small configs; header byte
        // 54 is the 6 + 48 that follow.
        assertEquals(4 + 6 + 16 * 3, configs.length);
        assertArrayEquals(new byte[]{0x41, 0x54, 0x33, 54, 8, 30, 10, 30, 12, 30, 8, 5}, java.util.Arrays.copyOf(configs, 12));
        // The stored 10kg config fills the second small slot, at offset 4 + 6 + 16 = 26.
        assertArrayEquals(SMALL_9_6_12_20, java.util.Arrays.copyOfRange(configs, 26, 42));
        assertEquals(16, maxK());
        assertEquals(1, tester.written.size());
        // An empty write follows 20 ms after the configs.
        idleFor(20);
        assertArrayEquals(new byte[0], tester.written.get(1));

        // This frame raises the stored maxK from 16 to 20, and the app writes a reply.
        tester.send(frame(0x57, 0x50, 0x47, 0x0a, 3, 25, 1, 1));
        idle();
        assertEquals(2, tester.written.size());
        assertEquals(20, maxK());
        // A request with zeros gets the date back as two-digit year, month counted from 1, and day
        // of the month.
        tester.send(frame(0x57, 0x50, 0x47, 0x0a, 3, 0, 0, 0));
        idle();
        Calendar now = Calendar.getInstance();
        assertArrayEquals(new byte[]{0x41, 0x54, 0x71, 0x03, (byte) (now.get(Calendar.YEAR) % 100),
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DATE)}, tester.written.get(2));
        // With maxK now 20, a weight of 20 that would fail at 16 is accepted.
        assertEquals("smartSuccess", smart("12kg", "20", "1.0", "5", "15").value());
    }

    private int maxK() {
        return app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("maxK", 0);
    }

    /**
     * Builds the settings JSON by string concatenation, all values as strings, and idles so the
     * reply and writes are done before returning.
     */
    private DartExecutor.Reply smart(String type, String weight, String drop, String time, String time2) {
        DartExecutor.Reply reply = dart.call(SMART, "getIntelligentSettingValue", "{\"type\":\"" + type
                + "\",\"weightValue\":\"" + weight + "\",\"drop2Value\":\"" + drop + "\",\"timeValue\":\"" + time
                + "\",\"time2Value\":\"" + time2 + "\"}");
        idle();
        return reply;
    }

    private DartExecutor.Reply normal(String w1, String w2, String w3, String t1, String t2, String t3) {
        DartExecutor.Reply reply = dart.call(NORMAL, "getPressureSettingValue", "{\"weightValue\":\"" + w1
                + "\",\"weight2Value\":\"" + w2 + "\",\"weight3Value\":\"" + w3 + "\",\"timeValue\":\"" + t1
                + "\",\"time2Value\":\"" + t2 + "\",\"time3Value\":\"" + t3 + "\"}");
        idle();
        return reply;
    }

    /**
     * Returns a followed by b in a new array.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
