// Stand-in for the BLE library's scan callback.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleScanCallback<T> {
    public void onScanFailed(int failedCode) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public abstract void onLeScan(T device, int rssi, byte[] scanRecord);
}
