package com.smart.pressure;

import android.content.Context;

import io.flutter.plugins.MyApplication;

/**
 * The pressure tester's view of the app: its context is the one MyApplication holds.
 */
public class PressureApp {
    private static final PressureApp instance = new PressureApp();

    public static PressureApp getInstance() {
        return instance;
    }

    public Context getContext() {
        return MyApplication.getAppContext();
    }
}
