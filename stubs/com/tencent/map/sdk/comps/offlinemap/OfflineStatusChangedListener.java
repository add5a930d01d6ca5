// Stand-in for the Tencent map SDK's offline status listener.
package com.tencent.map.sdk.comps.offlinemap;

public interface OfflineStatusChangedListener {
    void onStatusChanged(OfflineItem item, OfflineStatus status);
}
