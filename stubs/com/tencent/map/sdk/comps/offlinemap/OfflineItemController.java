// Stand-in for the Tencent map SDK's offline city controller: stale until downloaded, then opened.
package com.tencent.map.sdk.comps.offlinemap;

public class OfflineItemController {
    private final OfflineItem item;
    private final OfflineStatusChangedListener listener;

    OfflineItemController(OfflineItem item, OfflineStatusChangedListener listener) {
        this.item = item;
        this.listener = listener;
    }

    /** True when the city's data is missing or stale and must be downloaded. */
    public boolean checkInvalidate() {
        return !item.upToDate;
    }

    public void startDownload() {
        item.upToDate = true;
        listener.onStatusChanged(item, OfflineStatus.COMPLETED);
    }

    public void open() {
        item.opened = true;
        listener.onStatusChanged(item, OfflineStatus.OPEN);
    }
}
