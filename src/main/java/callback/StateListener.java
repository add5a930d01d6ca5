/*
 * Receives the settings data that a device reports.
 */
package callback;

import app.pressure.data.SettingsData;

public interface StateListener {
    void onSettings(SettingsData data);
}
