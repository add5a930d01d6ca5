// Stand-in for the Tencent location SDK's manager: it hands on to Android's LocationManager for the
// fixes (GPS when allowed, else network, at the request's interval) and to Geocoder for the address.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is kept per application context, replaced when another arrives. Each listener maps
 * to its wrapping Android listener so removeUpdates can unregister it; a request LocationManager
 * rejects returns 1 and maps nothing. Each fix's address is looked up on the listener's looper,
 * null on failure or none found.
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, LocationListener> listeners = new ConcurrentHashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        geocoder = new Geocoder(context);
    }

    /** Host's part: the geocoder that gives the addresses of fixes. */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new TencentLocationManager(appContext);
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        return requestLocationUpdates(request, listener, Looper.getMainLooper());
    }

    /** Returns 0, or 1 when the device can't give fixes (no location permission). */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        LocationListener androidListener = location -> listener.onLocationChanged(
                new TencentLocation(location, addressOf(location)), TencentLocation.ERROR_OK, "OK");
        String provider = request.allowGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            locationManager().requestLocationUpdates(provider, request.interval, 0f, androidListener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return 1;
        }
        listeners.put(listener, androidListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager().removeUpdates(androidListener);
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String addressOf(Location location) {
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            return null;
        }
    }
}
