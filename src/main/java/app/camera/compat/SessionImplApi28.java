/*
 * Creates a session from the framework SessionConfiguration already built into the SessionConfig,
 * so no handler is stored and the parents' validation, adapter and type branching are skipped.
 */
package app.camera.compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.SessionConfiguration;

import androidx.core.util.Preconditions;

import params.SessionConfig;

class SessionImplApi28 extends SessionImplApi23 {
    SessionImplApi28(CameraDevice cameraDevice) {
        // A null compat object is passed because the override below never reads a handler; a null
        // device fails at once.
        super(Preconditions.checkNotNull(cameraDevice), null);
    }

    @Override
    public void configureSession(SessionConfig config) throws CameraSessionException {
        SessionConfiguration sessionConfiguration =
                (SessionConfiguration) config.getSessionConfiguration();
        Preconditions.checkNotNull(sessionConfiguration);
        try {
            mDevice.createCaptureSession(sessionConfiguration);
        } catch (CameraAccessException e) {
            throw CameraSessionException.wrap(e);
        }
    }
}
