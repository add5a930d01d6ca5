// Stand-in for the BLE library's write callback: a() the write failed, b() it was written.
package f1;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class f_2<T> {
    public void a(T device, int failedCode) {
    }

    public void b(T device, BluetoothGattCharacteristic characteristic) {
    }
}
