/*
 * Builds capture sessions the same way as SessionImplApi21 but gives the framework output
 * configurations instead of bare surfaces where it can. Reprocessable and regular sessions receive
 * the OutputConfig list converted by SessionConfig.toFrameworkConfigs, while the constrained
 * high-speed path still flattens outputs to surfaces. Validation, the callback adapter, the
 * HandlerHolder handler and exception wrapping match the parent.
 */
package app.camera.compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;

import androidx.core.util.Preconditions;

import java.util.List;

import params.InputConfig;
import params.OutputConfig;
import params.SessionConfig;

class SessionImplApi23 extends SessionImplApi21 {
    SessionImplApi23(CameraDevice cameraDevice, Object compatImpl) {
        super(cameraDevice, compatImpl);
    }

    static SessionImplApi23 createSession(CameraDevice cameraDevice, Handler compatHandler) {
        return new SessionImplApi23(cameraDevice, new HandlerHolder(compatHandler));
    }

    @Override
    public void configureSession(SessionConfig config) throws CameraSessionException {
        validateConfig(mDevice, config);
        SessionStateCallbacks.Adapter adapter = new SessionStateCallbacks.Adapter(config.getExecutor(), config.getStateCallback());
        List<OutputConfig> outputs = config.getOutputConfigs();
        Handler handler = Preconditions.checkNotNull((HandlerHolder) mCompatImpl).handler;
        InputConfig inputConfig = config.getInputConfig();
        try {
            if (inputConfig != null) {
                InputConfiguration inputConfiguration =
                        (InputConfiguration) inputConfig.getInputConfiguration();
                Preconditions.checkNotNull(inputConfiguration);
                mDevice.createReprocessableCaptureSessionByConfigurations(
                        inputConfiguration, SessionConfig.toFrameworkConfigs(outputs),
                        adapter, handler);
            } else if (config.getSessionType() == 1) {
                // Only this branch reduces outputs to plain surfaces, because the framework's
                // high-speed call takes a surface list.
                mDevice.createConstrainedHighSpeedCaptureSession(getSurfaces(outputs),
                        adapter, handler);
            } else {
                // Any session type other than 1 without an input config lands here and passes
                // output configurations rather than surfaces.
                mDevice.createCaptureSessionByOutputConfigurations(SessionConfig.
                        toFrameworkConfigs(outputs), adapter, handler);
            }
        } catch (CameraAccessException e) {
            throw CameraSessionException.wrap(e);
        }
    }
}
