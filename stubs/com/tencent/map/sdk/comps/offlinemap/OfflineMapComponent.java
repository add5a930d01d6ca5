// Stand-in for the Tencent map SDK's offline map component (its data server can't be reached): a
// catalog of cities that the host's part fills; a sync takes the catalog as the item list.
package com.tencent.map.sdk.comps.offlinemap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineMapComponent {
    /** Host's part: the cities the offline data server offers. */
    public static final List<OfflineItem> CATALOG = new CopyOnWriteArrayList<>();
    private List<OfflineItem> items;

    public List<OfflineItem> getOfflineItemList() {
        return items;
    }

    public void syncLatestData(OfflineMapSyncedListener listener) {
        items = new ArrayList<>(CATALOG);
        listener.onSynced(true);
    }

    public OfflineItemController getOfflineItemController(OfflineItem item, OfflineStatusChangedListener listener) {
        return item == null ? null : new OfflineItemController(item, listener);
    }
}
