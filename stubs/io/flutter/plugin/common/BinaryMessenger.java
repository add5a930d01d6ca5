// Stand-in for the Flutter engine's messenger (the engine can't run here): it joins a channel name to
// the handler Android sets on it, and passes what Android invokes on a channel to the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, MethodCall call);
}
