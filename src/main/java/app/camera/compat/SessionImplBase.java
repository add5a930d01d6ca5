/*
 * Base for capture session configurators that differ by API level: subclasses hold the camera
 * device and a compat object and implement configureSession. The static helpers are the steps they
 * can share. validateConfig rejects a bad config before any framework call, getSurfaces flattens
 * output configs to plain surfaces, and createBasicSession makes a session from that surface list
 * with a Handler.
 */
package app.camera.compat;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import params.OutputConfig;
import params.SessionConfig;

/**
 * Configures capture sessions on a camera device; each API level has its own way.
 */
abstract class SessionImplBase {
    final CameraDevice mDevice;
    final Object mCompatImpl;

    SessionImplBase(CameraDevice cameraDevice, Object compatImpl) {
        mDevice = cameraDevice;
        mCompatImpl = compatImpl;
    }

    public abstract void configureSession(SessionConfig config) throws CameraSessionException;

    /**
     * A session needs a device and at least one output.
     */
    static void validateConfig(CameraDevice device, SessionConfig config) {
        if (device == null) {
            throw new IllegalArgumentException("No camera device");
        }
        // The null check comes before isEmpty, so a null output list fails with this message
        // rather than a NullPointerException; config itself must not be null.
        if (config.getOutputConfigs() == null || config.getOutputConfigs().isEmpty()) {
            throw new IllegalArgumentException("A session needs at least one output");
        }
    }

    /**
     * Keeps the order of outputConfigs, one surface for each; an empty list gives an empty list.
     */
    static List<Surface> getSurfaces(List<OutputConfig> outputConfigs) {
        List<Surface> surfaces = new ArrayList<>();
        for (OutputConfig outputConfig : outputConfigs) {
            surfaces.add(outputConfig.getSurface());
        }
        return surfaces;
    }

    /**
     * The surface-list overload of createCaptureSession is deprecated, hence the suppression; it
     * takes a Handler where newer calls take an Executor.
     */
    @SuppressWarnings("deprecation")
    static void createBasicSession(CameraDevice device, List<Surface> surfaces,
                                   CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        device.createCaptureSession(surfaces, callback, handler);
    }
}
