package app.camera.compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

import androidx.core.util.e_2;

import params.SessionConfig;

class SessionImplApi28 extends SessionImplApi23 {
    SessionImplApi28(CameraDevice cameraDevice) {
        // No handler holder is stored; this override never reads mCompatImpl.
        super(e_2.g(cameraDevice), null);
    }

    @Override
    public void configureSession(SessionConfig config) throws CameraSessionException {
        // The framework SessionConfiguration carries outputs, type, executor and callback, so no
        // handler is passed.
        SessionConfiguration sessionConfiguration =
                (SessionConfiguration) config.getSessionConfiguration();
        e_2.g(sessionConfiguration);
        try {
            mDevice.createCaptureSession(sessionConfiguration);
        } catch (CameraAccessException e) {
            throw CameraSessionException.wrap(e);
        }
    }
}
