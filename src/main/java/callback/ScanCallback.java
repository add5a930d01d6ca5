/*
 * Reports a BLE scan's start, each device it finds, and its stop.
 */
package callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public interface ScanCallback {
    void onStart();

    void onScan(BleDevice device);

    void onStop();
}
