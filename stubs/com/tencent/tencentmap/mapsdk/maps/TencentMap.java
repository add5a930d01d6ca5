// Stand-in for the Tencent map SDK's map (a renderer can't run here): it keeps camera, map type,
// traffic and the location source; enabling my-location activates the source with a listener that
// keeps the last location.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

import com.tencent.map.sdk.comps.offlinemap.OfflineMapComponent;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

/**
 * The offline map component exists only when options enable it; otherwise getMapComponent returns
 * null. My-location stays off while no source is set, and repeating the current value neither
 * activates nor deactivates the source.
 */
public class TencentMap {
    private final OfflineMapComponent offlineMapComponent;
    private CameraPosition cameraPosition;
    private int mapType;
    private boolean trafficEnabled;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;

    TencentMap(TencentMapOptions options) {
        offlineMapComponent = options.offlineMapEnable ? new OfflineMapComponent() : null;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled || locationSource == null) {
            myLocationEnabled = enabled && locationSource != null;
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            locationSource.activate(location -> myLocation = location);
        } else {
            locationSource.deactivate();
        }
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public <T> T getMapComponent(Class<T> componentClass) {
        return componentClass.isInstance(offlineMapComponent) ? componentClass.cast(offlineMapComponent) : null;
    }
}
