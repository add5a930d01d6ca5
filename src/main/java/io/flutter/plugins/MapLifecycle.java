/*
 * Ties a map view to the app-wide activity lifecycle callbacks. The constructor registers with the
 * Application and starts and resumes the view at once. After that, each activity start, resume,
 * pause and stop in the app is passed on to the view. release() unregisters first and then
 * destroys the view.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.tencentmap.mapsdk.maps.TextureMapView;

/**
 * Runs the map view's lifecycle with the app's screens, from its creation inside the running
 * screen until release().
 */
public class MapLifecycle implements Application.ActivityLifecycleCallbacks {
    private final TextureMapView mapView;

    public MapLifecycle(TextureMapView mapView) {
        this.mapView = mapView;
        // Registration comes before the first start and resume, so a lifecycle event that follows
        // is not missed.
        application().registerActivityLifecycleCallbacks(this);
        // Flutter creates its views while the screen is started and resumed.
        mapView.onStart();
        mapView.onResume();
    }

    public void release() {
        // Unregistering before onDestroy keeps later activity events from reaching a destroyed
        // view.
        application().unregisterActivityLifecycleCallbacks(this);
        mapView.onDestroy();
    }

    private Application application() {
        // The view's context may be an activity; its application context is the Application that
        // sends these callbacks.
        return (Application) mapView.getContext().getApplicationContext();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mapView.onStart();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mapView.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mapView.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mapView.onStop();
    }

    /**
     * Creation, state saving and destruction are not passed on; the view is destroyed only through
     * release().
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
