/*
 * Stand-in for the map host's map group (not the host's code): a named group of map items and
 * child groups.
 */
package com.galdetix.android.maps;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultMapGroup {
    private final String name;
    private final List<MapItem> items = new CopyOnWriteArrayList<>();
    private final List<DefaultMapGroup> groups = new CopyOnWriteArrayList<>();

    public DefaultMapGroup(String name) {
        this.name = name;
    }

    public void addItem(MapItem item) {
        items.add(item);
    }

    public Collection<MapItem> getItems() {
        return items;
    }

    public void addGroup(DefaultMapGroup group) {
        groups.add(group);
    }

    public void clearItems() {
        items.clear();
    }

    public void clearGroups() {
        groups.clear();
    }

    MapItem findItem(String uid) {
        for (MapItem item : items) {
            if (item.getUID().equals(uid)) return item;
        }
        for (DefaultMapGroup group : groups) {
            MapItem item = group.findItem(uid);
            if (item != null) return item;
        }
        return null;
    }
}
