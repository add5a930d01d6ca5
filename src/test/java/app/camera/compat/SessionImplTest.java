/*
 * Robolectric tests for session configuration. Before each test a fake camera "0" is registered
 * and opened through CameraManager, and the main looper is idled so onOpened has set camera. The
 * executor and the callback both record into events, so "executor" followed by "configured" shows
 * that the state callback ran through the given executor. One test uses SessionExample's API-level
 * choice and then SessionImplApi21 directly; the other expects an empty output list to be refused.
 */
package app.camera.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import params.OutputConfig;
import params.SessionConfig;

@RunWith(RobolectricTestRunner.class)
public class SessionImplTest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> events = new ArrayList<>();
    /**
     * Records before running the command, so events shows that each callback passed through this
     * executor.
     */
    private final Executor executor = command -> {
        events.add("executor");
        command.run();
    };
    private final CameraCaptureSession.StateCallback callback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            events.add("configured");
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            events.add("failed");
        }
    };
    private CameraDevice camera;

    @Before
    public void openCamera() throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice device) {
                camera = device;
            }

            @Override
            public void onDisconnected(CameraDevice device) {
            }

            @Override
            public void onError(CameraDevice device, int error) {
            }
        }, handler);
        // openCamera posts onOpened to handler on the main looper; idling runs it so camera is set
        // before any test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionsAreConfiguredOnTheCamera() throws Exception {
        SessionExample.configure(camera, handler, config(Collections.singletonList(output())));
        // events is checked only after the main looper has been idled, where the session callbacks
        // are delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("executor", "configured"), events);

        // Cleared so the second assertion sees only the Api21 session's events.
        events.clear();
        SessionImplApi21.createSession(camera, handler).configureSession(config(Collections.singletonList(output())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("executor", "configured"), events);
    }

    @Test
    public void aConfigWithoutOutputsIsRefused() {
        // The exception is expected from configureSession itself, with no looper idle.
        assertThrows(IllegalArgumentException.class, () -> SessionImplApi21.createSession(camera, handler)
                .configureSession(config(Collections.emptyList())));
    }

    private SessionConfig config(List<OutputConfig> outputs) {
        // Type 0 is a regular session, and null means no input.
        return new SessionConfig(0, outputs, null, executor, callback);
    }

    private static OutputConfig output() {
        // Each call makes a new surface, so no two sessions share an output.
        return new OutputConfig(new OutputConfiguration(new Surface(new SurfaceTexture(0))));
    }
}
