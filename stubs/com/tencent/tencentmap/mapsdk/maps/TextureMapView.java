// Stand-in for the Tencent map SDK's map view (no renderer here): a plain View that holds its map.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {
    private final TencentMap map;

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new TencentMap(new TencentMapOptions());
    }

    public TextureMapView(Context context, TencentMapOptions options) {
        super(context);
        map = new TencentMap(options);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
