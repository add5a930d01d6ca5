// Stand-in for the BLE library's connect callback: a() cancelled, b() failed, c() timed out,
// d() connection state changed, e() ready, f() services discovered.
package f1;

import android.bluetooth.BluetoothGatt;

public abstract class a_2<T> {
    public void a(T device) {
    }

    public void b(T device, int failedType) {
    }

    public void c(T device) {
    }

    public abstract void d(T device);

    public void e(T device) {
    }

    public void f(T device, BluetoothGatt gatt) {
    }
}
