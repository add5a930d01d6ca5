/*
 * Application subclass that, at process start, creates a Flutter engine, caches it under
 * FLUTTER_ENGINE_ID and starts its default Dart entrypoint. It also keeps static handles to the
 * application context and to a private preferences file named "Intelligent".
 */
package io.flutter.plugins;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class MyApplication extends Application {
    public static final String FLUTTER_ENGINE_ID = "my_engine_id";
    private static SharedPreferences mSharedPreferences;
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    /**
     * Valid only after onCreate has set mSharedPreferences; returns an empty string when no "type"
     * was saved.
     */
    public static String getSharedPreferencesType() {
        return mSharedPreferences.getString("type","");
    }

    public static void setSharedPreferencesType(String data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("type",data);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();


        FlutterEngine flutterEngine = new FlutterEngine(this);
        FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine);
        flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        context = getApplicationContext();
        mSharedPreferences = getSharedPreferences("Intelligent",MODE_PRIVATE);
    }
}
