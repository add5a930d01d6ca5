// Stand-in for the BLE library's scan callback: t() failed, u() started, v() stopped, r() a result.
package f1;

public abstract class d_2<T> {
    public void t(int failedCode) {
    }

    public void u() {
    }

    public void v() {
    }

    public abstract void r(T device, int rssi, byte[] scanRecord);
}
