/*
 * Stand-in for the map host's marker (not the host's code): a point item with type, title, icon,
 * meta values and a state whose changes reach the state listeners.
 */
package com.galdetix.android.maps;

import android.os.Bundle;
import android.os.Parcelable;

import com.galdetix.coremap.maps.assets.Icon;
import com.galdetix.coremap.maps.coords.GeoPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Marker extends MapItem {
    private final GeoPoint point;
    private final Bundle meta = new Bundle();
    private final List<OnStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private String type;
    private String title;
    private Icon icon;
    private int state;

    public Marker(GeoPoint point, String uid) {
        super(uid);
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setMetaString(String key, String value) {
        meta.putString(key, value);
    }

    public void setMetaBoolean(String key, boolean value) {
        meta.putBoolean(key, value);
    }

    public void setMetaParcelable(String key, Parcelable value) {
        meta.putParcelable(key, value);
    }

    public Parcelable getMetaParcelable(String key) {
        return meta.getParcelable(key);
    }

    public int getState() {
        return state;
    }

    /** The host sets the state when the user acts on the marker; every state listener hears it. */
    public void setState(int state) {
        this.state = state;
        for (OnStateChangedListener listener : stateListeners) {
            listener.onStateChanged(this);
        }
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        stateListeners.add(listener);
    }

    /** The host would store the marker; the stand-in keeps it only in its group. */
    public void persist(MapEventDispatcher dispatcher, Bundle extras, Class<?> source) {
    }

    public interface OnStateChangedListener {
        void onStateChanged(Marker marker);
    }
}
