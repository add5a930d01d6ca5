// Stand-in for the BLE library's write callback.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleWriteCallback<T> {
    public void onWriteFailed(T device, int failedCode) {
    }

    public void onWriteSuccess(T device, BluetoothGattCharacteristic characteristic) {
    }
}
