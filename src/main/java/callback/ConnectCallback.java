package callback;

import ble.BleDevice;

public interface ConnectCallback {
    void onConnected(BleDevice device);

    void onDisconnected(BleDevice device);

    void onFailed(BleDevice device);
}
