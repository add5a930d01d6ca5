// Stand-in for the Tencent map SDK's offline city; the host's part makes them for the catalog.
package com.tencent.map.sdk.comps.offlinemap;

public class OfflineItem {
    private final String name;
    volatile boolean upToDate;
    volatile boolean opened;

    public OfflineItem(String name, boolean upToDate) {
        this.name = name;
        this.upToDate = upToDate;
    }

    public String getName() {
        return name;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    public String toString() {
        return "OfflineItem{" + name + "}";
    }
}
