// Stand-in for the engine's platform view registry. createView is the Dart side's part: Flutter
// creates a registered view type with its creation params.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    private final Context context;
    private int nextId;

    public PlatformViewRegistry(Context context) {
        this.context = context;
    }

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    public Map<String, PlatformViewFactory> getFactories() {
        return factories;
    }

    public PlatformView createView(String viewTypeId, Object creationParams) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("No view factory for " + viewTypeId);
        }
        return factory.create(context, nextId++, creationParams);
    }
}
