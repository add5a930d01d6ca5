package io.flutter.plugins;

import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

/**
 * The map view whose lifecycle MyView follows.
 */
public class MapLifecycle {
    private final TextureMapView mapView;

    public MapLifecycle(TextureMapView mapView) {
        this.mapView = mapView;
    }
}
