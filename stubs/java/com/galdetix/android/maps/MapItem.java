/*
 * Stand-in for the map host's map item (not the host's code): an item with a uid and its z-order
 * listeners.
 */
package com.galdetix.android.maps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MapItem {
    private final String uid;
    private final List<OnZOrderChangedListener> zOrderListeners = new CopyOnWriteArrayList<>();

    protected MapItem(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }

    public void addOnZOrderChangedListener(OnZOrderChangedListener listener) {
        zOrderListeners.add(listener);
    }

    public interface OnZOrderChangedListener {
        void onZOrderChanged(MapItem item);
    }
}
