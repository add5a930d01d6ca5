// Stand-in for the Tencent map SDK's offline sync listener.
package com.tencent.map.sdk.comps.offlinemap;

public interface OfflineMapSyncedListener {
    void onSynced(boolean success);
}
