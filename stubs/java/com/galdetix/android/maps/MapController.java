/*
 * Stand-in for the map host's map controller (not the host's code): it keeps the point and scale
 * the map was last panned and zoomed to, since the stand-in draws no map.
 */
package com.galdetix.android.maps;

import com.galdetix.coremap.maps.coords.GeoPoint;

public class MapController {
    private volatile GeoPoint focus;
    private volatile double scale;

    public void panZoomTo(GeoPoint point, double scale, boolean animate) {
        this.focus = point;
        this.scale = scale;
    }

    public GeoPoint getFocus() {
        return focus;
    }
}
