package com.vasen.sspe;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugins.MyApplication;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: Android creates MyApplication, then MainActivity; this prints
 * what the plug-in registered on the engine. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngine engine = FlutterEngineCache.getInstance().get(MyApplication.FLUTTER_ENGINE_ID);
        for (String channel : new TreeSet<>(engine.getDartExecutor().channels())) {
            System.out.println("channel: " + channel);
        }
        for (String viewType : engine.getPlatformViewRegistry().getFactories().keySet()) {
            System.out.println("platform view: " + viewType);
        }
    }
}
