/*
 * Checked exception for a capture session that could not be configured; wrap keeps a
 * CameraAccessException as its cause.
 */
package app.camera.compat;

import android.hardware.camera2.CameraAccessException;

/**
 * A capture session could not be configured.
 */
public class CameraSessionException extends Exception {
    CameraSessionException(Throwable cause) {
        super(cause);
    }

    static CameraSessionException wrap(CameraAccessException e) {
        return new CameraSessionException(e);
    }
}
