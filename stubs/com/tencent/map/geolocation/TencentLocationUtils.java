// Stand-in for the Tencent location SDK's utilities: distances by Android's Location.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocationUtils {
    public static double distanceBetween(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
