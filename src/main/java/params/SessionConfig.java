/*
 * Holds a capture session's settings and builds the framework SessionConfiguration from them.
 * getSessionConfiguration converts the outputs through toFrameworkConfigs and attaches an input
 * only when one was given. The getters expose the same fields to configurators that use the older
 * calls. Values are stored as passed, with no checks; a missing output list is rejected in
 * SessionImplBase.validateConfig.
 */
package params;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What a capture session is made of: its type (0 regular, 1 constrained high speed), outputs,
 * optional input, and the state callback with the executor it runs on.
 */
public class SessionConfig {
    private final int sessionType;
    private final List<OutputConfig> outputConfigs;
    private final InputConfig inputConfig;
    private final Executor executor;
    private final CameraCaptureSession.StateCallback stateCallback;

    public SessionConfig(int sessionType, List<OutputConfig> outputConfigs, InputConfig inputConfig,
                         Executor executor, CameraCaptureSession.StateCallback stateCallback) {
        this.sessionType = sessionType;
        this.outputConfigs = outputConfigs;
        this.inputConfig = inputConfig;
        this.executor = executor;
        this.stateCallback = stateCallback;
    }

    public int getSessionType() {
        return sessionType;
    }

    public List<OutputConfig> getOutputConfigs() {
        return outputConfigs;
    }

    public InputConfig getInputConfig() {
        return inputConfig;
    }

    public Executor getExecutor() {
        return executor;
    }

    public CameraCaptureSession.StateCallback getStateCallback() {
        return stateCallback;
    }

    /**
     * The framework SessionConfiguration of this config.
     */
    public Object getSessionConfiguration() {
        // A new SessionConfiguration is built on each call, and the output list is read at that
        // time.
        SessionConfiguration configuration = new SessionConfiguration(sessionType,
                toFrameworkConfigs(outputConfigs), executor, stateCallback);
        // A null inputConfig means a session without input, and then setInputConfiguration is
        // skipped.
        if (inputConfig != null) {
            // InputConfig returns its value as Object, hence the cast back to InputConfiguration.
            configuration.setInputConfiguration((InputConfiguration) inputConfig.getInputConfiguration());
        }
        return configuration;
    }

    /**
     * Keeps the order, one framework config for each output; an empty list gives an empty list,
     * and a null list throws NullPointerException in the loop.
     */
    public static List<OutputConfiguration> toFrameworkConfigs(List<OutputConfig> outputConfigs) {
        List<OutputConfiguration> configurations = new ArrayList<>();
        for (OutputConfig outputConfig : outputConfigs) {
            configurations.add(outputConfig.getOutputConfiguration());
        }
        return configurations;
    }
}
