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

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

public class Ble<T extends BleDevice> {
    private static final Map<String, Peripheral> IN_RANGE = new ConcurrentHashMap<>();

    private final Options options;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BleConnectCallback<T>> connectCallbacks = new CopyOnWriteArrayList<>();
    private BleScanCallback<T> scanCallback;
    private final Runnable scanTimeout = this::stopScan;

    private Ble(Options options) {
        this.options = options;
    }

    public static Options options() {
        return new Options();
    }

    /** Host's part: a peripheral with this name and address, offering this service, is in range. */
    public static Peripheral putInRange(String name, String address, UUID service) {
        Peripheral peripheral = new Peripheral(new BleDevice(address, name), service);
        IN_RANGE.put(address, peripheral);
        return peripheral;
    }

    /** Host's part: every peripheral goes out of range. */
    public static void clearRange() {
        IN_RANGE.clear();
    }

    /** Is a scan running. */
    public boolean isScanning() {
        return scanCallback != null;
    }

    /** Starts a scan: every peripheral in range is reported; it stops after the scan period. */
    public void startScan(BleScanCallback<T> callback) {
        scanCallback = callback;
        callback.onStart();
        for (Peripheral peripheral : IN_RANGE.values()) {
            callback.onLeScan(device(peripheral), -60, new byte[0]);
        }
        handler.postDelayed(scanTimeout, options.scanPeriod);
    }

    /** Stops the scan. */
    public void stopScan() {
        BleScanCallback<T> callback = scanCallback;
        if (callback != null) {
            handler.removeCallbacks(scanTimeout);
            scanCallback = null;
            callback.onStop();
        }
    }

    /** Connects a device, on the main looper; one out of range times out, one without the service fails. */
    public void connect(T device, BleConnectCallback<T> callback) {
        if (!connectCallbacks.contains(callback)) {
            connectCallbacks.add(callback);
        }
        Peripheral peripheral = IN_RANGE.get(device.getBleAddress());
        if (peripheral == null || device(peripheral) != device) {
            handler.postDelayed(() -> callback.onConnectTimeOut(device), options.connectTimeout);
            return;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        handler.post(() -> {
            callback.onConnectionChanged(device);
            if (!peripheral.service.equals(options.service)) {
                device.setConnectionState(BleDevice.DISCONNECTED);
                callback.onConnectFailed(device, BluetoothGatt.GATT_FAILURE);
                return;
            }
            device.setConnectionState(BleDevice.CONNECTED);
            callback.onConnectionChanged(device);
            callback.onReady(device);
        });
    }

    /** Cancels a connection under way. */
    public void cancelConnecting(T device) {
        if (device.isConnecting()) {
            device.setConnectionState(BleDevice.DISCONNECTED);
            for (BleConnectCallback<T> callback : connectCallbacks) {
                callback.onConnectCancel(device);
            }
        }
    }

    /** Disconnects a device. */
    public void disconnect(T device) {
        device.setConnectionState(BleDevice.DISCONNECTED);
        Peripheral peripheral = IN_RANGE.get(device.getBleAddress());
        if (peripheral != null) {
            peripheral.notifier = null;
        }
        for (BleConnectCallback<T> callback : connectCallbacks) {
            callback.onConnectionChanged(device);
        }
    }

    /** Drops a connect callback. */
    public void cancelCallback(BleConnectCallback<T> callback) {
        connectCallbacks.remove(callback);
    }

    /** Disconnects every connected device. */
    public void disconnectAll() {
        for (Peripheral peripheral : IN_RANGE.values()) {
            if (peripheral.device.isConnected()) {
                disconnect(device(peripheral));
            }
        }
    }

    /** Sets the MTU of a connected device. */
    public void setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        Peripheral peripheral = IN_RANGE.get(address);
        if (peripheral != null && peripheral.device.isConnected()) {
            callback.onMtuChanged(device(peripheral), mtu, BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** Enables notifications of the notify characteristic. */
    public void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        Peripheral peripheral = IN_RANGE.get(device.getBleAddress());
        if (peripheral == null || !device.isConnected()) {
            return;
        }
        peripheral.notifier = enable ? bytes -> {
            BluetoothGattCharacteristic characteristic =
                    new BluetoothGattCharacteristic(options.notifyCharacteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.setValue(bytes);
            callback.onChanged(device, characteristic);
        } : null;
        if (enable) {
            callback.onNotifySuccess(device);
        }
    }

    /** Writes to the write characteristic of a connected device. */
    public void write(T device, byte[] data, BleWriteCallback<T> callback) {
        Peripheral peripheral = IN_RANGE.get(device.getBleAddress());
        if (peripheral == null || !device.isConnected()) {
            callback.onWriteFailed(device, BluetoothGatt.GATT_FAILURE);
            return;
        }
        peripheral.written.add(data.clone());
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(options.writeCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(data);
        callback.onWriteSuccess(device, characteristic);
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

        public Options setLogBleEnable(boolean logging) {
            return this;
        }

        public Options setThrowBleException(boolean throwException) {
            return this;
        }

        public Options setAutoConnect(boolean autoConnect) {
            return this;
        }

        public Options setIgnoreRepeat(boolean ignoreRepeat) {
            return this;
        }

        public Options setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Options setMaxConnectNum(int maxConnectNum) {
            return this;
        }

        public Options setScanPeriod(long scanPeriod) {
            this.scanPeriod = scanPeriod;
            return this;
        }

        public Options setUuidService(UUID service) {
            this.service = service;
            return this;
        }

        public Options setUuidWriteCha(UUID writeCharacteristic) {
            this.writeCharacteristic = writeCharacteristic;
            return this;
        }

        public Options setUuidReadCha(UUID readCharacteristic) {
            return this;
        }

        public Options setUuidNotifyCha(UUID notifyCharacteristic) {
            this.notifyCharacteristic = notifyCharacteristic;
            return this;
        }

        public <T extends BleDevice> Ble<T> create(Context context, InitCallback callback) {
            Ble<T> ble = new Ble<>(this);
            callback.success();
            return ble;
        }
    }

    /** The device side of a peripheral in range: what was written to it, and its notifications. */
    public static class Peripheral {
        public final BleDevice device;
        public final List<byte[]> written = new CopyOnWriteArrayList<>();
        private final UUID service;
        private volatile java.util.function.Consumer<byte[]> notifier;

        Peripheral(BleDevice device, UUID service) {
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
