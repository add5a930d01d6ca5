// Stand-in for the BLE library's notify callback: a() a characteristic changed, c() notify enabled.
package f1;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class c_2<T> {
    public abstract void a(T device, BluetoothGattCharacteristic characteristic);

    public void c(T device) {
    }
}
