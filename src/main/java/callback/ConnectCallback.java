/*
 * Receives the result of a BLE connect: connected, disconnected or failed.
 */
package callback;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

public interface ConnectCallback {
    void onConnected(BleDevice device);

    void onDisconnected(BleDevice device);

    void onFailed(BleDevice device);
}
