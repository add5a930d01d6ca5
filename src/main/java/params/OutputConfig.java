/*
 * Wraps one framework OutputConfiguration. SessionImplBase collects getSurface for the
 * surface-list session call, and SessionConfig collects getOutputConfiguration for the framework
 * list.
 */
package params;

import android.hardware.camera2.params.OutputConfiguration;
import android.view.Surface;

/**
 * One output of a capture session: a framework OutputConfiguration.
 */
public class OutputConfig {
    private final OutputConfiguration outputConfiguration;

    public OutputConfig(OutputConfiguration outputConfiguration) {
        this.outputConfiguration = outputConfiguration;
    }

    public OutputConfiguration getOutputConfiguration() {
        return outputConfiguration;
    }

    public Surface getSurface() {
        return outputConfiguration.getSurface();
    }
}
