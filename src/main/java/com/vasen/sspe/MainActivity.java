/*
 * On creation, adds the app's FlutterPlugin to the engine cached under
 * MyApplication.FLUTTER_ENGINE_ID; that engine must already be in the cache, or get returns null
 * and the call chain throws.
 */
package com.vasen.sspe;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugins.FlutterPlugin;
import io.flutter.plugins.MyApplication;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngineCache.getInstance().get(MyApplication.FLUTTER_ENGINE_ID).getPlugins().add(new FlutterPlugin());
    }
}
