// Stand-in for the BLE library's device (the library isn't served here): a peripheral's address,
// name, alias and connection state.
package ble;

public class BleDevice {
    public static final int DISCONNECTED = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private final String address;
    private final String name;
    private volatile int connectionState = DISCONNECTED;

    public BleDevice(String address, String name) {
        this.address = address;
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    @Override
    public String toString() {
        return "BleDevice{" + name + ", " + address + ", state=" + connectionState + "}";
    }
}
