// Stand-in for the Tencent location SDK's request: the interval and whether GPS may be used.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    long interval = 10000L;
    boolean allowGps;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGps) {
        this.allowGps = allowGps;
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoor) {
        return this;
    }
}
