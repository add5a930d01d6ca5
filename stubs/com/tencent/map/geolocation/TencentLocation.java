// Stand-in for the Tencent location SDK's fix (the SDK isn't served here): an Android Location and
// the address Android's Geocoder gives for it.
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    public static final int ERROR_OK = 0;

    private final Location location;
    private final String address;

    public TencentLocation(Location location, String address) {
        this.location = location;
        this.address = address;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public String getAddress() {
        return address;
    }
}
