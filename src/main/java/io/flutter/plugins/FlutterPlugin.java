/*
 * Plugin entry point: on attaching to an engine it registers a platform view factory and creates
 * the singletons that use that engine's messenger for channels.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterPlugin implements io.flutter.embedding.engine.plugins.FlutterPlugin {
    private MyViewFactory mView;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        Log.d("flutterAndroidViewMap", "onAttachedToEngine: ");
        BinaryMessenger messenger = flutterPluginBinding.getBinaryMessenger();

        mView = new MyViewFactory(messenger);
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory("plugins.flutter.io/custom_platform_view", mView);
        // These are singletons, so attaching to a second engine reuses instances bound to the
        // first messenger.
        BTConnection.getInstance(messenger);
        MyLocationManager.getInstance(messenger);
        CleanImage.getInstance(messenger,flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }

}
