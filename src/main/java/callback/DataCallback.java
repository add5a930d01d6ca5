/*
 * Receives the tester's settings as TestSettings, or an error message.
 */
package callback;

import app.pressure.data.TestSettings;

public interface DataCallback {
    void onData(TestSettings data);

    void onError(String errorMsg);
}
