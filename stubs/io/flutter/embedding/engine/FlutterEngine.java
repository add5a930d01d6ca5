// Stand-in for the Flutter engine (the engine can't run here): it holds the Dart executor (the
// messenger), the platform view registry and the plug-ins added to it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry;
    private final Plugins plugins;

    public FlutterEngine(Context context) {
        Context appContext = context.getApplicationContext();
        platformViewRegistry = new PlatformViewRegistry(appContext);
        plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(appContext, dartExecutor, platformViewRegistry));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    /** The engine's plug-ins: adding one attaches it to the engine. */
    public static class Plugins {
        private final FlutterPlugin.FlutterPluginBinding binding;

        Plugins(FlutterPlugin.FlutterPluginBinding binding) {
            this.binding = binding;
        }

        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(binding);
        }
    }
}
