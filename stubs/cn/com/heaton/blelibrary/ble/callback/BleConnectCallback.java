// Stand-in for the BLE library's connect callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Only onConnectionChanged is abstract; other hooks do nothing.
 */
public abstract class BleConnectCallback<T> {
    public void onConnectCancel(T device) {
    }

    public void onConnectFailed(T device, int failedType) {
    }

    public void onConnectTimeOut(T device) {
    }

    public abstract void onConnectionChanged(T device);

    public void onReady(T device) {
    }

    public void onServicesDiscovered(T device, BluetoothGatt gatt) {
    }
}
