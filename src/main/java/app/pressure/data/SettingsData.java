/*
 * Collects the test duration, interval and threshold as integers, along with enabled and
 * auto-start flags; the class offers only setters, and none of them checks its argument.
 */
package app.pressure.data;

public class SettingsData {
    private int duration;
    private int interval;
    private int threshold;
    private boolean enabled;
    private boolean autoStart;

    public void setDuration(int value) {
        duration = value;
    }
    public void setEnabled(boolean i) {
        enabled = i;
    }
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
    public void setInterval(int interval) {
        this.interval = interval;
    }
    public void setAutoStart(boolean enabled) {
        autoStart = enabled;
    }
}
