/*
 * Starts continuous location updates from the Tencent location SDK and answers Flutter calls on
 * the "com.flutter.FlutterView/myLocation" channel. getInstance builds the single instance, whose
 * init requests updates every 3000 ms and installs a first handler. onLocationChanged then
 * supplies handlers that hold the latest good fix. "getLocationMessage" answers with that fix and
 * its distance from coordinates sent by Dart. "stopLocated" removes the listener, and nothing in
 * this class requests updates again afterwards.
 */
package io.flutter.plugins;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocationManager implements TencentLocationListener {
    private static final String TAG = "MyLocationManager";
    private  TencentLocationManager mTencentLocationManager;
    private  TencentLocationRequest mTencentLocationRequest;
     private  LocationSource.OnLocationChangedListener mLocationChangedListener;
     private BinaryMessenger mMessenger;
    /**
     * Reference coordinates parsed from the latest "getLocationMessage" arguments; overwritten on
     * each call and shared by every registered handler.
     */
    private double mLat ;
    private double mLong ;
     private static MyLocationManager mLocationManager;
    private MyLocationManager(BinaryMessenger messenger) {
        mMessenger = messenger;
        init();
    }
    /**
     * Later calls return the existing instance and ignore the messenger passed in.
     */
    public static MyLocationManager getInstance(@NonNull BinaryMessenger messenger) {
        if (mLocationManager == null) {
            synchronized (BTConnection.class) {
                if (mLocationManager == null) {
                    mLocationManager = new MyLocationManager(messenger);
                }
            }
        }
        return mLocationManager;
    }
    private void init() {
        // Needs MyApplication.onCreate to have run first, since getAppContext returns null until
        // then.
        mTencentLocationManager = TencentLocationManager.getInstance(MyApplication.getAppContext());
        mTencentLocationRequest = TencentLocationRequest.create();
        Log.d(TAG, "MyView7: mapView == "+mTencentLocationRequest);
        // Interval in milliseconds; GPS and indoor mode are also enabled before the request is
        // submitted with this object as the listener.
        mTencentLocationRequest.setInterval(3000);
        mTencentLocationRequest.setAllowGPS(true);
        mTencentLocationRequest.setIndoorLocationMode(true);
        mTencentLocationManager.requestLocationUpdates(mTencentLocationRequest, this);
        Log.d(TAG, "MyView8: mapView == ");
        // Registers only the "stopLocated" handler. Every good fix registers a new handler on the
        // same channel name, which replaces this one and handles "stopLocated" as well.
        stopLocation();

    }
    /**
     * Removing this listener stops further onLocationChanged calls, so the handler registered by
     * the last good fix stays in place with that fix.
     */
    private void     stop () {
        Log.d(TAG, "stop: ");
        mTencentLocationManager.removeUpdates(this);
    }

    private void stopLocation() {


        MethodChannel stopLocated = new MethodChannel( mMessenger, "com.flutter.FlutterView/myLocation");
        stopLocated.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.d(TAG, "onMethodCall: "+call.method);
                // Until a good fix arrives, "getLocationMessage" falls through to notImplemented
                // here.
                if (call.method.equals("stopLocated")){
                    stop();
                    result.success(null);
                } else {
                    result.notImplemented();
                }
            }

        });
    }
    /**
     * 位置变化回调
     *
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        Log.d(TAG, "activate:  "+ tencentLocation.getAddress());
        if (error == TencentLocation.ERROR_OK) {
            if (null != mLocationChangedListener) {
                // 位置有变化
                Location location = new Location(tencentLocation.getProvider());
                //设置经纬度以及其他信息
                location.setLatitude(tencentLocation.getLatitude());
                location.setLongitude(tencentLocation.getLongitude());
                location.setAccuracy(tencentLocation.getAccuracy());
                location.setBearing(tencentLocation.getBearing());
                mLocationChangedListener.onLocationChanged(location);
            }
        }
        // Re-registered on every callback without an error code, so the handler always closes
        // over the newest good fix.
        if (error != TencentLocation.ERROR_OK) {
            return;
        }
        MethodChannel stopLocated = new MethodChannel( mMessenger, "com.flutter.FlutterView/myLocation");
        stopLocated.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.d(TAG, "onMethodCall: "+call.method);
                if (call.method.equals("getLocationMessage")){
                    Log.d(TAG, "onMethodCall2: ");
                    Log.d(TAG, "onMethodCall: "+call.arguments.toString());
                    // Arguments must stringify to a JSON object with "lat" and "long". getString
                    // coerces numbers, so {"lat":39.9,"long":116.4} and string values both parse.
                    // A missing key raises JSONException, which is rethrown out of onMethodCall; a
                    // non-numeric value raises NumberFormatException.
                    String getData = call.arguments.toString();
                    // 创建一个 JSONObject 对象
                    JSONObject jsb = null;
                    try {
                        jsb = new JSONObject(getData);
                        mLat = Double.parseDouble(jsb.getString("lat"));
                        mLong = Double.parseDouble(jsb.getString("long"));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    Log.d(TAG, "onMethodCall: mLat == "+mLat);
                    Log.d(TAG, "onMethodCall: mLong == "+mLong);

                    // lat2 and lng2 come from the fix captured when this handler was registered,
                    // not from a fresh reading.
                    double lat2 = tencentLocation.getLatitude();
                    double lng2 = tencentLocation.getLongitude();
                    // Measures from Dart's reference point to the captured fix.
                    double distance = TencentLocationUtils.distanceBetween(mLat, mLong, lat2, lng2);
                    Log.d(TAG, "onMethodCall2: "+call.method);
                    // All four values are stored as strings, and the reply uses "lng" where the
                    // request used "long", e.g.
                    // {"lat":"39.9","lng":"116.4","address":"...","distance":"..."}.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("lat",""+tencentLocation.getLatitude());
                        jsonObject.put("lng",""+tencentLocation.getLongitude());
                        jsonObject.put("address",""+tencentLocation.getAddress());
                        jsonObject.put("distance",""+distance);
                        Log.d(TAG, "onMethodCall3: "+call.method);

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    Log.d(TAG, "distance: " + distance);

                    int delayMillis = 2000; // 2秒的延迟时间
                    // Created on the thread running the handler, so the runnable posts back to
                    // that thread's looper. The reply goes out 2000 ms after the call, but its
                    // content was already fixed above.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "onMethodCall4: "+call.method);
                            // The fix is answered only when it has an address; otherwise the call
                            // gets an error.
                            if (!TextUtils.isEmpty(tencentLocation.getAddress())) {
                                Log.d(TAG, "onLocationChanged: "+jsonObject.toString());
                                result.success(jsonObject.toString());
                                //返回Android端获取当前位置的信息

                            } else {
                                result.error("noAddress", "the latest fix has no address", null);
                            }
                        }
                    };
                    handler.postDelayed(runnable, delayMillis);
                } else if (call.method.equals("stopLocated")) {
                    // stop() leaves this handler registered, so later "getLocationMessage" calls
                    // still answer with this same fix.
                    stop();
                    result.success(null);
                } else {
                    Log.d(TAG, "onMethodCall3: ");
                    result.notImplemented();
                }

            }

        });
    }

    /**
     * Status changes reported by the SDK are ignored.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }
}
