// Stand-in for Flutter's event channel: the plug-in only declares a field of this type.
package io.flutter.plugin.common;

public class EventChannel {
}
