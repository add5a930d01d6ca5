// Stand-in for the Tencent map SDK's map options.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapOptions {
    boolean offlineMapEnable;

    public TencentMapOptions setOfflineMapEnable(boolean enable) {
        offlineMapEnable = enable;
        return this;
    }
}
