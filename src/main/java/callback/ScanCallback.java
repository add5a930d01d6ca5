package callback;

import ble.BleDevice;

public interface ScanCallback {
    void onStart();

    void onScan(BleDevice device);

    void onStop();
}
