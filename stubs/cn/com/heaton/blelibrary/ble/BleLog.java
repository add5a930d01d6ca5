// Stand-in for the BLE library's logger: d() debug, i() info, both to Android's log.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
