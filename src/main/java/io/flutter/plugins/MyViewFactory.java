/*
 * Flutter platform view factory: for each request it builds a MyView from the context, the view
 * id, the creation args cast to a string-keyed map, and the messenger given at construction.
 */
package io.flutter.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Builds the map view that Flutter asks for, with its creation params.
 */
public class MyViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public MyViewFactory(BinaryMessenger messenger) {
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // The cast is unchecked: args that are not a Map throw ClassCastException here, while null
        // passes through as null.
        return new MyView(context, viewId, (Map<String, Object>) args, messenger);
    }
}
