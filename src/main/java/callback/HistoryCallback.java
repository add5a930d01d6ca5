/*
 * Adds a history list result to the send success and failure callbacks.
 */
package callback;

import java.util.List;

import app.pressure.data.HistoryData;

public interface HistoryCallback extends SendCallback {
    void onHistory(List<HistoryData> data);
}
