package app.camera.compat;

import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.Handler;

import params.SessionConfig;

/**
 * Example: configures a capture session on an opened camera the way its API level offers.
 */
final class SessionExample {
    static void configure(CameraDevice camera, Handler handler, SessionConfig config) throws CameraSessionException {
        SessionImplBase session = Build.VERSION.SDK_INT >= 28 ? new SessionImplApi28(camera)
                : Build.VERSION.SDK_INT >= 23 ? SessionImplApi23.createSession(camera, handler)
                : SessionImplApi21.createSession(camera, handler);
        session.configureSession(config);
    }
}
