// Stand-in for the Tencent map SDK's offline status.
package com.tencent.map.sdk.comps.offlinemap;

public enum OfflineStatus {
    COMPLETED,
    OPEN
}
