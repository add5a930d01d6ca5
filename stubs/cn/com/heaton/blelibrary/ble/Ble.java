// Stand-in for the BLE library and the pressure tester's radio (no Bluetooth LE here): an in-memory
// link. The host's part puts peripherals in range; a scan reports them; connect runs the connect
// callback as the library does (connecting, connected, then ready); MTU and notify are granted; a
// write is kept for the device side to read; the device side sends bytes into the notify callback.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ble.BleDevice;
import f1.b_2;
import f1.c_2;
import f1.d_2;
import f1.f_2;
import i1.a_2;

public class Ble<T extends a_2> {
    private static final Map<String, Peripheral> IN_RANGE = new ConcurrentHashMap<>();

    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<f1.a_2<T>> connectCallbacks = new CopyOnWriteArrayList<>();
    private d_2<T> scanCallback;
    private final Runnable scanTimeout = this::u;

    private Ble(Options options) {
        this.options = options;
    }

    public static Options r() {
        return new Options();
    }

    /** Host's part: a peripheral with this name and address, offering this service, is in range. */
    public static Peripheral putInRange(String name, String address, UUID service) {
        Peripheral peripheral = new Peripheral(new a_2(address, name), service);
        IN_RANGE.put(address, peripheral);
        return peripheral;
    }

    /** Host's part: every peripheral goes out of range. */
    public static void clearRange() {
        IN_RANGE.clear();
    }

    /** Is a scan running. */
    public boolean p() {
        return scanCallback != null;
    }

    /** Starts a scan: every peripheral in range is reported; it stops after the scan period. */
    public void t(d_2<T> callback) {
        scanCallback = callback;
        callback.u();
        for (Peripheral peripheral : IN_RANGE.values()) {
            callback.r(device(peripheral), -60, new byte[0]);
        }
        handler.postDelayed(scanTimeout, options.scanPeriod);
    }

    /** Stops the scan. */
    public void u() {
        d_2<T> callback = scanCallback;
        if (callback != null) {
            handler.removeCallbacks(scanTimeout);
            scanCallback = null;
            callback.v();
        }
    }

    /** Connects a device, on the main looper; one out of range times out, one without the service fails. */
    public void c(T device, f1.a_2<T> callback) {
        if (!connectCallbacks.contains(callback)) {
            connectCallbacks.add(callback);
        }
        Peripheral peripheral = IN_RANGE.get(device.a());
        if (peripheral == null || device(peripheral) != device) {
            handler.postDelayed(() -> callback.c(device), options.connectTimeout);
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        handler.post(() -> {
            callback.d(device);
            if (!peripheral.service.equals(options.service)) {
                device.setConnectionState(BleDevice.DISCONNECTED);
                callback.b(device, BluetoothGatt.GATT_FAILURE);
                return;
            }
            device.setConnectionState(BleDevice.CONNECTED);
            callback.d(device);
            callback.e(device);
        });
    }

    /** Cancels a connection under way. */
    public void b(T device) {
        if (device.g()) {
            device.setConnectionState(BleDevice.DISCONNECTED);
            for (f1.a_2<T> callback : connectCallbacks) {
                callback.a(device);
            }
        }
    }

    /** Disconnects a device. */
    public void f(T device) {
        device.setConnectionState(BleDevice.DISCONNECTED);
        Peripheral peripheral = IN_RANGE.get(device.a());
        if (peripheral != null) {
            peripheral.notifier = null;
        }
        for (f1.a_2<T> callback : connectCallbacks) {
            callback.d(device);
        }
    }

    /** Drops a connect callback. */
    public void a(f1.a_2<T> callback) {
        connectCallbacks.remove(callback);
    }

    /** Disconnects every connected device. */
    public void g() {
        for (Peripheral peripheral : IN_RANGE.values()) {
            if (peripheral.device.f()) {
                f(device(peripheral));
            }
        }
    }

    /** Sets the MTU of a connected device. */
    public void s(String address, int mtu, b_2<T> callback) {
        Peripheral peripheral = IN_RANGE.get(address);
        if (peripheral != null && peripheral.device.f()) {
            callback.a(device(peripheral), mtu, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** Enables notifications of the notify characteristic. */
    public void h(T device, boolean enable, c_2<T> callback) {
        Peripheral peripheral = IN_RANGE.get(device.a());
        if (peripheral == null || !device.f()) {
            return;
        }
        peripheral.notifier = enable ? bytes -> {
            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic(options.notifyCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.setValue(bytes);
            callback.a(device, characteristic);
        } : null;
        if (enable) {
            callback.c(device);
        }
    }

    /** Writes to the write characteristic of a connected device. */
    public void v(T device, byte[] data, f_2<T> callback) {
        Peripheral peripheral = IN_RANGE.get(device.a());
        if (peripheral == null || !device.f()) {
            callback.a(device, BluetoothGatt.GATT_FAILURE);
            return;
        }
        peripheral.written.add(data.clone());
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(options.writeCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(data);
        callback.b(device, characteristic);
    }

    @SuppressWarnings("unchecked")
    private T device(Peripheral peripheral) {
        return (T) peripheral.device;
    }

    public interface InitCallback {
        void failed(int errorCode);

        void success();
    }

    /** The library's options: connect timeout, scan period and the module's UUIDs. */
    public static class Options {
        private long connectTimeout = 10000L;
        private long scanPeriod = 10000L;
        private UUID service;
        private UUID writeCharacteristic;
        private UUID notifyCharacteristic;

        public Options h(boolean logging) {
            return this;
        }

        public Options k(boolean value) {
            return this;
        }

        public Options e(boolean value) {
            return this;
        }

        public Options g(boolean value) {
            return this;
        }

        public Options f(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options i(int connectRetries) {
            return this;
        }

        public Options j(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options n(UUID service) {
            this.service = service;
            return this;
        }

        public Options o(UUID writeCharacteristic) {
            this.writeCharacteristic = writeCharacteristic;
            return this;
        }

        public Options m(UUID readCharacteristic) {
            return this;
        }

        public Options l(UUID notifyCharacteristic) {
            this.notifyCharacteristic = notifyCharacteristic;
            return this;
        }

        public <T extends a_2> Ble<T> a(Context context, InitCallback callback) {
            Ble<T> ble = new Ble<>(this);
            callback.success();
            return ble;
        }
    }

    /** The device side of a peripheral in range: what was written to it, and its notifications. */
    public static class Peripheral {
        public final a_2 device;
        public final List<byte[]> written = new CopyOnWriteArrayList<>();
        private final UUID service;
        private volatile java.util.function.Consumer<byte[]> notifier;

        Peripheral(a_2 device, UUID service) {
            this.device = device;
            this.service = service;
        }

        /** Sends bytes as a notification; false when notifications are not enabled. */
        public boolean send(byte... bytes) {
            java.util.function.Consumer<byte[]> target = notifier;
            if (target == null) {
                return false;
            }
            target.accept(bytes);
            return true;
        }
    }
}
