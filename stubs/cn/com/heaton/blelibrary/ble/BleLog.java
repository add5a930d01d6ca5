// Stand-in for the BLE library's logger: b() debug, c() info, both to Android's log.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

public class BleLog {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }
}
