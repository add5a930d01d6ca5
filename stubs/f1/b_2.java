// Stand-in for the BLE library's MTU callback: a() the MTU was set.
package f1;

public abstract class b_2<T> {
    public void a(T device, int mtu, int status) {
    }
}
