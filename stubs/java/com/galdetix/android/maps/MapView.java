/*
 * Stand-in for the map host's map view (not the host's code): a plain view in the host window that
 * holds the map groups, the map controller and the event dispatcher. It draws no map.
 */
package com.galdetix.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final DefaultMapGroup rootGroup = new DefaultMapGroup("root");
    private final MapController mapController = new MapController();
    private final MapEventDispatcher mapEventDispatcher = new MapEventDispatcher();

    public MapView(Context context) {
        super(context);
    }

    /** Finds a map item by its uid anywhere under the root group. */
    public MapItem getMapItem(String uid) {
        return rootGroup.findItem(uid);
    }

    public DefaultMapGroup getRootGroup() {
        return rootGroup;
    }

    public MapEventDispatcher getMapEventDispatcher() {
        return mapEventDispatcher;
    }

    public MapController getMapController() {
        return mapController;
    }
}
