// Stand-in for the Tencent map SDK's map view (no renderer here): a plain View that holds its map
// and the lifecycle state its screen gave it.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {
    private final TencentMap map;
    private String lifecycleState = "created";

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new TencentMap(new TencentMapOptions());
    }

    public TextureMapView(Context context, TencentMapOptions options) {
        super(context);
        map = new TencentMap(options);
    }

    /** Host's part: the last lifecycle call the view got. */
    public String getLifecycleState() {
        return lifecycleState;
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
        lifecycleState = "started";
    }

    public void onResume() {
        lifecycleState = "resumed";
    }

    public void onPause() {
        lifecycleState = "paused";
    }

    public void onStop() {
        lifecycleState = "stopped";
    }

    public void onDestroy() {
        lifecycleState = "destroyed";
    }
}
