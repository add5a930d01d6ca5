// Stand-in for the BLE library's device under its obfuscated name; it is the same device as
// ble.BleDevice: a() address, c() name, f() connected, g() connecting, h() disconnected.
package i1;

import ble.BleDevice;

public class a_2 extends BleDevice {
    public a_2(String address, String name) {
        super(address, name);
    }

    public String a() {
        return getAddress();
    }

    public String c() {
        return getName();
    }

    public boolean f() {
        return getConnectionState() == CONNECTED;
    }

    public boolean g() {
        return getConnectionState() == CONNECTING;
    }

    public boolean h() {
        return getConnectionState() == DISCONNECTED;
    }
}
