/*
 * Builds a camera capture session for the device held in the base class, choosing one of three
 * framework calls from the session config. Each path first validates the config, wraps the
 * caller's executor and state callback in one adapter, and reuses the handler stored in the
 * HandlerHolder that createSession makes. Camera access failures are rethrown as
 * CameraSessionException.
 */
package app.camera.compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;
import android.view.Surface;

import androidx.core.util.Preconditions;

import java.util.List;

import params.InputConfig;
import params.SessionConfig;

class SessionImplApi21 extends SessionImplBase {
    SessionImplApi21(CameraDevice cameraDevice, Object compatImpl) {
        super(cameraDevice, compatImpl);
    }

    static SessionImplApi21 createSession(CameraDevice cameraDevice, Handler compatHandler) {
        return new SessionImplApi21(cameraDevice, new HandlerHolder(compatHandler));
    }

    @Override
    public void configureSession(SessionConfig config) throws CameraSessionException {
        validateConfig(mDevice, config);
        SessionStateCallbacks.Adapter adapter = new SessionStateCallbacks.Adapter(config.getExecutor(), config.getStateCallback());
        List<Surface> surfaces = getSurfaces(config.getOutputConfigs());
        // The compat object must be the HandlerHolder given by createSession; a null one fails
        // checkNotNull before any session is requested.
        Handler handler = Preconditions.checkNotNull((HandlerHolder) mCompatImpl).handler;
        InputConfig inputConfig = config.getInputConfig();
        try {
            if (inputConfig != null) {
                InputConfiguration inputConfiguration =
                        (InputConfiguration) inputConfig.getInputConfiguration();
                Preconditions.checkNotNull(inputConfiguration);
                mDevice.createReprocessableCaptureSession(inputConfiguration,
                        surfaces, adapter, handler);
            } else if (config.getSessionType() == 1) {
                // With no input config, a session type of 1 selects a constrained high-speed
                // session; any other type falls through to the basic path.
                mDevice.createConstrainedHighSpeedCaptureSession(surfaces,
                        adapter, handler);
            } else {
                createBasicSession(mDevice, surfaces, adapter, handler);
            }
        } catch (CameraAccessException e) {
            throw CameraSessionException.wrap(e);
        }
    }
}
