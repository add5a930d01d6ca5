// Stand-in for Flutter's platform view factory: builds a view for a view id and its creation params.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
