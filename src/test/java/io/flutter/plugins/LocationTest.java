/*
 * Drives the location channel and the map platform view through simulated GPS fixes and a shadow
 * geocoder. The tests check four things: the delayed answer with the distance from a given point,
 * the noAddress error, how stopLocated freezes the last fix, and the map view's camera, offline
 * catalog, lifecycle and disposal. Each fix first advances the clock 3000 ms. Fixes therefore
 * arrive in order and one interval apart, and the code under test picks up the newest one.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.sdk.comps.offlinemap.OfflineItem;
import com.tencent.map.sdk.comps.offlinemap.OfflineMapComponent;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class LocationTest extends AppTest {
    private static final String MY_LOCATION = "com.flutter.FlutterView/myLocation";
    private static final String VIEW_TYPE = "plugins.flutter.io/custom_platform_view";
    /**
     * The exact error text the tests expect when the latest fix's geocoded address list is empty.
     */
    private static final String NO_ADDRESS = "noAddress: the latest fix has no address";

    @Test
    public void locationMessageAnswersTheNewestFixLater() throws Exception {
        fix(39.9087, 116.3975, "北京市东城区");
        DartExecutor.Reply reply = dart.call(MY_LOCATION, "getLocationMessage", "{\"lat\":\"39.9\",\"long\":\"116.4\"}");
        // The reply is still open after 1900 ms and is answered at 2000 ms, so the answer comes on
        // a 2-second delay.
        idleFor(1900);
        assertFalse(reply.isAnswered());
        idleFor(100);
        JSONObject answer = new JSONObject((String) reply.value());
        assertEquals("39.9087", answer.getString("lat"));
        assertEquals("116.3975", answer.getString("lng"));
        assertEquals("北京市东城区", answer.getString("address"));
        float[] distance = new float[1];
        // Points 0.0087° north and 0.0025° west of the query give about 1 km, which the answer's
        // distance must match within 0.01 m.
        Location.distanceBetween(39.9, 116.4, 39.9087, 116.3975, distance);
        assertEquals(distance[0], answer.getDouble("distance"), 0.01);
        assertTrue(distance[0] > 900 && distance[0] < 1100);
    }

    @Test
    public void noAddressIsAnErrorAndStopAfterAFixEndsTheFixes() throws Exception {
        fix(39.9087, 116.3975, null);
        DartExecutor.Reply reply = dart.call(MY_LOCATION, "getLocationMessage", "{\"lat\":\"39.9\",\"long\":\"116.4\"}");
        idleFor(2000);
        assertEquals(NO_ADDRESS, reply.error());

        // After stopLocated, the next fix is not taken up, so the stored fix is still the one
        // without an address and the error repeats.
        assertTrue(dart.call(MY_LOCATION, "stopLocated", null).isAnswered());
        fix(39.9088, 116.3975, "北京市东城区");
        reply = dart.call(MY_LOCATION, "getLocationMessage", "{\"lat\":\"39.9\",\"long\":\"116.4\"}");
        idleFor(2000);
        assertEquals(NO_ADDRESS, reply.error());
        // Only getLocationMessage and stopLocated are handled on this channel; getLocation is not
        // implemented.
        assertEquals("notImplemented", dart.call(MY_LOCATION, "getLocation", null).error());
    }

    @Test
    public void mapViewShowsTheMapAtTheGivenPoint() {
        OfflineMapComponent.CATALOG.add(new OfflineItem("上海市", false));
        OfflineMapComponent.CATALOG.add(new OfflineItem("北京市", false));
        // Creates the view with a catalog of two offline cities; the camera must start on the
        // given point at zoom 19, with traffic off and map type 1000.
        PlatformView view = createMap(31.2304, 121.4737);
        TencentMap map = ((TextureMapView) view.getView()).getMap();
        assertEquals(31.2304, map.getCameraPosition().target.latitude, 0);
        assertEquals(121.4737, map.getCameraPosition().target.longitude, 0);
        assertEquals(19f, map.getCameraPosition().zoom, 0);
        assertFalse(map.isTrafficEnabled());
        assertEquals(1000, map.getMapType());
        // After a fix, the first catalog entry is up to date but not yet opened, and the second is
        // not updated.
        fix(31.2305, 121.4738, "上海市黄浦区");
        assertEquals(31.2305, map.getMyLocation().getLatitude(), 0);
        assertTrue(OfflineMapComponent.CATALOG.get(0).isUpToDate());
        assertFalse(OfflineMapComponent.CATALOG.get(0).isOpened());
        assertFalse(OfflineMapComponent.CATALOG.get(1).isUpToDate());

        // A second view opens the entry that the first view updated.
        createMap(31.2304, 121.4737);
        assertTrue(OfflineMapComponent.CATALOG.get(0).isOpened());

        // Params without "lat" make createView throw NullPointerException.
        assertThrows(NullPointerException.class, () -> engine.getPlatformViewRegistry().createView(VIEW_TYPE,
                Collections.singletonMap("lng", 121.4737)));
    }

    @Test
    public void mapMessageAnswersTheDistanceFromTheViewsPoint() throws Exception {
        createMap(31.2304, 121.4737);
        // A fix 0.01° north of the view's point, about 1.1 km, is what the map message measures
        // from.
        fix(31.2404, 121.4737, "上海市黄浦区");
        DartExecutor.Reply reply = dart.call("samples.flutter.io/battery", "getMapMessage", null);
        idleFor(2000);
        JSONObject answer = new JSONObject((String) reply.value());
        assertEquals("31.2404", answer.getString("lat"));
        assertEquals("上海市黄浦区", answer.getString("address"));
        float[] distance = new float[1];
        Location.distanceBetween(31.2304, 121.4737, 31.2404, 121.4737, distance);
        assertEquals(distance[0], answer.getDouble("distance"), 0.01);

        // A fix without an address gives the same noAddress error on the map channel.
        fix(31.2405, 121.4737, null);
        reply = dart.call("samples.flutter.io/battery", "getMapMessage", null);
        idleFor(2000);
        assertEquals(NO_ADDRESS, reply.error());

        fix(31.2404, 121.4737, "上海市黄浦区");
        // stopLocated on the other channel freezes the fix at 31.2404, so the later fix at 31.25
        // never shows in the answer.
        dart.call("samples.flutter.io/location", "stopLocated", null);
        fix(31.25, 121.48, "上海市虹口区");
        reply = dart.call("samples.flutter.io/battery", "getMapMessage", null);
        idleFor(2000);
        assertEquals("31.2404", new JSONObject((String) reply.value()).getString("lat"));
    }

    @Test
    public void mapViewFollowsTheScreenUntilDisposed() {
        PlatformView view = createMap(31.2304, 121.4737);
        TextureMapView mapView = (TextureMapView) view.getView();
        assertEquals("resumed", mapView.getLifecycleState());
        // The map view follows the screen's pause/stop and restart/start/resume callbacks.
        screen.pause().stop();
        assertEquals("stopped", mapView.getLifecycleState());
        screen.restart().start().resume();
        assertEquals("resumed", mapView.getLifecycleState());

        // Once disposed, the view stays destroyed through later screen events, gets no more fixes,
        // and both of its channels are unregistered.
        view.dispose();
        assertEquals("destroyed", mapView.getLifecycleState());
        screen.pause();
        assertEquals("destroyed", mapView.getLifecycleState());
        fix(31.2305, 121.4738, "上海市黄浦区");
        assertNull(mapView.getMap().getMyLocation());
        assertFalse(dart.channels().contains("samples.flutter.io/battery"));
        assertFalse(dart.channels().contains("samples.flutter.io/location"));
    }

    /**
     * Builds a view through the registry with "lat" and "lng" params.
     */
    private PlatformView createMap(double lat, double lng) {
        Map<String, Object> params = new HashMap<>();
        params.put("lat", lat);
        params.put("lng", lng);
        PlatformView view = engine.getPlatformViewRegistry().createView(VIEW_TYPE, params);
        assertNotNull(view.getView());
        return view;
    }

    /** A fix from the GPS, one interval after the last. */
    private void fix(double lat, double lng, String address) {
        // Advancing 3000 ms first keeps each fix one interval after the previous one.
        idleFor(3000);
        Address geocoded = new Address(Locale.CHINA);
        geocoded.setAddressLine(0, address);
        // The geocoder returns an empty list for a null address, which is the noAddress case;
        // otherwise it returns one address line.
        shadowOf(TencentLocationManager.getInstance(app).getGeocoder()).setFromLocation(address == null ? Collections.emptyList() : Collections.singletonList(geocoded));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Wall time and elapsed realtime are both set to now so the fix counts as current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the looper so the location callback is delivered before the test goes on.
        idle();
    }
}
