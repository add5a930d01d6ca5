package params;

import android.hardware.camera2.params.InputConfiguration;

/**
 * The input of a reprocessable capture session: a framework InputConfiguration.
 */
public class InputConfig {
    private final InputConfiguration inputConfiguration;

    public InputConfig(InputConfiguration inputConfiguration) {
        this.inputConfiguration = inputConfiguration;
    }

    public Object getInputConfiguration() {
        return inputConfiguration;
    }
}
