/*
 * Shows a map inside a Flutter screen as a platform view and links it to device location and two
 * method channels. The constructor reads a start point from the creation params, builds a texture
 * map view centred there, makes itself the map's location source, and syncs offline map data so it
 * can open or download the first offline item. Once activate starts location updates, each good
 * fix goes to the map's listener and re-registers the "samples.flutter.io/battery" handler, which
 * answers "getMapMessage" with that fix and its distance from the start point. Flutter stops
 * updates with "stopLocated" on "samples.flutter.io/location", and dispose unregisters both
 * channels and releases the map.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.map.sdk.comps.offlinemap.OfflineItem;
import com.tencent.map.sdk.comps.offlinemap.OfflineItemController;
import com.tencent.map.sdk.comps.offlinemap.OfflineMapComponent;
import com.tencent.map.sdk.comps.offlinemap.OfflineMapSyncedListener;
import com.tencent.map.sdk.comps.offlinemap.OfflineStatus;
import com.tencent.map.sdk.comps.offlinemap.OfflineStatusChangedListener;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions;
import com.tencent.tencentmap.mapsdk.maps.TextureMapView;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.vasen.sspe.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the platform view handed to Flutter, the map's location source and the location
 * SDK listener, so it owns the location manager, both channel handlers and the map.
 */
public class   MyView extends Activity implements   PlatformView, TencentLocationListener, LocationSource,
        LocationSource.OnLocationChangedListener {

    private MapEntity mMapEntity;
    Context context;
    int viewId;
    Map<String, Object> params;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to it only while
     * it is non-null.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;
    /**
     * Obtained in initLocation during construction; deactivate sets it to null and nothing here
     * creates it again.
     */
    private TencentLocationManager mLocationManager;
    private TencentLocationRequest mLocationRequest;
    private TextureMapView mapView;
    private OfflineMapComponent mOfflineComp;
    private TencentMap tencentMap;
    /**
     * Both channels are registered on this messenger, and dispose must use the same messenger and
     * names to clear them.
     */
    private BinaryMessenger messenger;
  private  View mNativeView;
    /**
     * Start point from the creation params; the camera is centred on it and getMapMessage measures
     * distance from it.
     */
    private double mLat;
    private double mLong;
    private static final String TAG = "flutterAndroidViewMap";
private MapLifecycle mapLifecycle;
    TextView textView;
    /**
     * params must hold "lat" and "lng" values whose toString parses as a double, such as 39.9 or
     * "39.9"; a missing key throws from toString and a non-numeric value throws
     * NumberFormatException.
     */
    public MyView(Context context, int id, Map<String, Object> params, BinaryMessenger messenger) {

        this.context = context;
        this.viewId = id;
        this.params = params;
        this.messenger = messenger;
        Log.d(TAG, "MyView1: context == " +context);
        Log.d(TAG, "MyView2: " + params.get("lng") +" dsa == "+ params.get("lat"));
        mLat = Double.parseDouble(params.get("lat").toString());
        mLong = Double.parseDouble(params.get("lng").toString());
        mNativeView = LayoutInflater.from(context).inflate(R.layout.layout, null, false);
        Log.d(TAG, "MyView3: " +mLat+" mLong = "+mLong);
        TencentMapOptions tencentMapOptions = new TencentMapOptions();
        tencentMapOptions.setOfflineMapEnable(true);
          mapView = mNativeView.findViewById(R.id.mapView);
           // This map view, built with offline maps enabled, replaces the one found in the
           // inflated layout, and it is the view that getView returns to Flutter.
           mapView = new TextureMapView(context,tencentMapOptions);
        Log.d(TAG, "MyView4: mapView == " + mapView);
        // Kept so dispose can release the map view through it.
        mapLifecycle =new MapLifecycle(mapView);
        tencentMap = mapView.getMap();
        // activate uses the manager and request built here, so they must exist before the map is
        // given this object as its location source.
        initLocation(context);
        tencentMap.setTrafficEnabled(false);
        tencentMap.setMapType(1000);
        Log.d(TAG, "MyView9: mapView == " + tencentMap);
        // Centres the camera on the start point at zoom 19.
        tencentMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(mLat,mLong), 19f, 45, 45)));
        tencentMap.setLocationSource(this);
        Log.d(TAG, "MyView10: mapView == " + tencentMap);
        tencentMap.setMyLocationEnabled(true);
        Log.d(TAG, "MyView11: mapView == " + tencentMap);

        // The offline item list is filled by the asynchronous sync below, so items are only used
        // inside its callback after it reports success.
        mOfflineComp = tencentMap.getMapComponent(OfflineMapComponent.class);
        Log.d(TAG, "onSynced: "+mOfflineComp.getOfflineItemList());

        mOfflineComp.syncLatestData(new OfflineMapSyncedListener() {
            @Override
            public void onSynced(boolean b) {
                // 初始化同步结果
                Log.d(TAG, "初始化同步结果：" + b);
                if (b) {
                    // 同步成功，取第一个离线地图项
                    OfflineItem offlineItem = findCity("");

                    Log.d(TAG, "item: "+offlineItem);
                    // 先获取手柄
                    OfflineItemController cityController = mOfflineComp.getOfflineItemController(offlineItem, new OfflineStatusChangedListener() {
                        @Override
                        public void onStatusChanged(OfflineItem offlineItem, final OfflineStatus offlineStatus) {
                            // 监听离线地图项变化
                            Log.d(TAG, "offlineItem: "+offlineItem);
                            Log.d(TAG, "offlineStatus: "+offlineStatus);
                        }
                    });
                    // 校验离线地图数据是否是最新的
                    if (cityController != null) {
                        boolean needDownload = cityController.checkInvalidate();
                        // 如果需要下载，则启动下载，否则打开使用
                        Log.d(TAG, "needDownload: "+needDownload);
                        if (needDownload) {
                            // 如果需要下载的重新下载
                            cityController.startDownload();
                        } else {
                            // 不需要下载的打开使用
                            cityController.open();
                        }
                    }
                }
            }
        });

    }



    /**
     * Returns the first item whose name contains cityName, index 0 when cityName is empty, or null
     * when the list is null, empty or has no match. For example, with items [A, B] and cityName
     * "B", the loop stops at i = 1 and returns B. The list is fetched again from the component on
     * every access.
     */
    private OfflineItem findCity(String cityName) {
        // get all offlineItem
        if (mOfflineComp.getOfflineItemList() == null || mOfflineComp.getOfflineItemList().size() <= 0) {
            // not initialized，or we can't find offlineItem
            return null;
        }
        int foundIndex = -1;
        for (int i=0; i < mOfflineComp.getOfflineItemList().size(); i++) {
            Log.d(TAG, "findCity: "+cityName);
            if (!TextUtils.isEmpty(cityName)) {
                if (mOfflineComp.getOfflineItemList().get(i).getName().contains(cityName)) {
                    foundIndex = i;
                    Log.d(TAG, "findCity: "+mOfflineComp.getOfflineItemList().get(i));
                    break;
                }
            } else {
                foundIndex = 0;
                break;
            }
        }
        if (foundIndex >= 0) {
            return mOfflineComp.getOfflineItemList().get(foundIndex);
        }
        return null;
    }

    /**
     * Builds the request for a fix every 3000 ms with GPS and indoor mode allowed, but starts no
     * updates; activate does that. It ends by registering the "stopLocated" channel handler.
     */
    private void initLocation(Context context) {
//获取腾讯定位
        Log.d(TAG, "MyView5: mapView == " +context);
        mLocationManager = TencentLocationManager.getInstance(context);
        Log.d(TAG, "MyView6: mapView == " +mLocationManager);
        mLocationRequest = TencentLocationRequest.create();
        Log.d(TAG, "MyView7: mapView == " +mLocationRequest);
//设置定位间隔 单位毫秒
        mLocationRequest.setInterval(3000);
//允许使用GPS
        mLocationRequest.setAllowGPS(true);
        mLocationRequest.setIndoorLocationMode(true);
        Log.d(TAG, "MyView8: mapView == ");
        stopLocation();

    }

    /**
     * Only removes this listener; the manager, request and map listener stay in place.
     */
    private void stop(){
        Log.d(TAG, "stop: ");
        mLocationManager.removeUpdates(this);
    }

    /**
     * Despite its name, this only registers the handler; updates stop when Flutter sends
     * "stopLocated", which is answered. Other method names are ignored.
     */
    private void stopLocation() {
        new MethodChannel(messenger, "samples.flutter.io/location").setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        Log.d(TAG, "onMethodCall: " +call.method);
                        if (call.method.equals("stopLocated")) {
                            stop();
                            result.success(null);
                        }
                    }
                }
        );
    }

    /**
     * The map calls this as its location source: it keeps the map's listener and starts updates on
     * the calling thread's looper. Codes 1, 2 and 3 each show a short toast naming the cause; any
     * other return code shows nothing.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

        mLocationChangedListener = onLocationChangedListener;
        int error = mLocationManager.requestLocationUpdates(
                mLocationRequest, this, Looper.myLooper());
        switch (error) {
            case 1:
                Toast.makeText(context.getApplicationContext(), "设备缺少使用腾讯定位服务需要的基本条件", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context.getApplicationContext(), "manifest 中配置的 key 不正确", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context.getApplicationContext(), "自动加载libtencentloc.so失败", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    /**
     * Stops updates and drops the manager, request and listener; after this, fixes are no longer
     * forwarded to the map.
     */
    @Override
    public void deactivate() {
        mLocationManager.removeUpdates(this);
        mLocationManager = null;
        mLocationRequest = null;
        mLocationChangedListener = null;
    }

    @Override
    public void dispose() {
        // Flutter removed the view: its updates, channel handlers and map end here.
        mLocationManager.removeUpdates(this);
        // A channel is identified by its name on the messenger, so clearing a handler through a
        // fresh MethodChannel unregisters the one set earlier.
        new MethodChannel(messenger, "samples.flutter.io/location").setMethodCallHandler(null);
        new MethodChannel(messenger, "samples.flutter.io/battery").setMethodCallHandler(null);
        mapLifecycle.release();
    }


    /**
     * Both getters return the start point from the creation params, not the latest fix.
     */
    public double getLatitude() {
        return mLat;
    }

    public double getLongitude() {
        return mLong;
    }

    @Override
    public View getView() {
        return mapView;
    }

    /**
     * Stops updates and destroys the map view after the Activity's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(this);
        mapView.onDestroy();
    }

    /**
     * These four overrides only defer to the PlatformView interface defaults.
     */
    @Override
    public void onFlutterViewAttached(View view) {
        PlatformView.super.onFlutterViewAttached(view);
    }

    @Override
    public void onFlutterViewDetached() {
        PlatformView.super.onFlutterViewDetached();
    }

    @Override
    public void onInputConnectionLocked() {
        PlatformView.super.onInputConnectionLocked();

    }

    @Override
    public void onInputConnectionUnlocked() {
        PlatformView.super.onInputConnectionUnlocked();

    }

    /**
     * Callback from the map's OnLocationChangedListener interface; here it only logs.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: " +location.getLatitude());
        Log.d(TAG, "onLocationChanged: " +location.getLongitude());
    }
    /**
     * Location SDK callback, where i is the error code and only i == 0 is treated as a good fix. A
     * good fix is copied into an android.location.Location with provider, latitude, longitude,
     * accuracy and bearing, so the map's listener can show it.
     */
    @Override
    public void onLocationChanged(final TencentLocation tencentLocation, int i, String s) {
        Log.d(TAG, "activate:  " + tencentLocation.getAddress());
        Log.d(TAG, "activate:  " + tencentLocation.getLatitude());
        Log.d(TAG, "activate:  " + tencentLocation.getLongitude());
        if (i == 0 && mLocationChangedListener != null) {
            Location location = new Location(tencentLocation.getProvider());
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            location.setAccuracy(tencentLocation.getAccuracy());
            location.setBearing(tencentLocation.getBearing());
            mLocationChangedListener.onLocationChanged(location);
        }

        // Every location update without an error code registers a new handler on this channel,
        // replacing the previous one, so "getMapMessage" always answers from the most recent good
        // fix captured in this closure.
        if (i != 0) {
            return;
        }
        new MethodChannel(messenger, "samples.flutter.io/battery").setMethodCallHandler(
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        Log.d(TAG, "onMethodCall: " +call.method);
                        if (call.method.equals("getMapMessage")) {
                            // Distance from the start point (mLat, mLong) to this fix, computed by
                            // the SDK utility and sent as a string.
                            double distance = TencentLocationUtils.distanceBetween(mLat, mLong,
                                    tencentLocation.getLatitude(), tencentLocation.getLongitude());
                            Log.d(TAG, "onMethodCall2: " +call.method);
                            // Every value is sent as a string, for example "39.9"; a null address
                            // becomes the text "null".
                            JSONObject data = new JSONObject();
                            try {
                                data.put("lat", tencentLocation.getLatitude()+"");
                                data.put("lng", tencentLocation.getLongitude()+"");
                                data.put("address", tencentLocation.getAddress()+"");
                                data.put("distance", distance+"");
                                Log.d(TAG, "onMethodCall3: " +call.method);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            Log.d(TAG, "distance: "+distance);
                            // The Handler binds to the looper of the thread running the call
                            // handler. The reply goes out 2000 ms later, as an error when the
                            // address is empty.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "onMethodCall4: "+call.method);
                                    // A null address also counts as empty here, so the reply is an
                                    // error even though data would hold "null".
                                    if (!TextUtils.isEmpty(tencentLocation.getAddress())) {
                                        Log.d(TAG, "onLocationChanged: " + data.toString());
                                        result.success(data.toString());

                                    } else {
                                        result.error("noAddress", "the latest fix has no address", null);
                                    }
                                }
                            }, 2000);
                        }
                    }
                });
    }

    /**
     * onPause, onResume, onStart and onStop each pass the Activity callback on to the map view
     * after calling super.
     */
    @Override
    public void onPause() {
        super.onPause();
            mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
            mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
            mapView.onStart();
    }

    /**
     * Status changes from the location SDK are ignored.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    @Override
    protected void onStop() {
        super.onStop();
            mapView.onStop();
    }
    /**
     * A latitude/longitude pair with plain getters and setters, independent of the outer mLat and
     * mLong.
     */
    private class MapEntity {
        private double mLat;
        private double mLong;
        public double getmLat() {
            return mLat;
        }

        public void setmLat(double mLat) {
            this.mLat = mLat;
        }

        public double getmLong() {
            return mLong;
        }

        public void setmLong(double mLong) {
            this.mLong = mLong;
        }
    }
}
