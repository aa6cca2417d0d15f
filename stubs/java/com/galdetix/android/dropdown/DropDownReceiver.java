/*
 * Stand-in for the map host's drop-down receiver (not the host's code). A shown drop-down's view is
 * put in the host window over the map; showing another keeps a retained one to come back to and
 * closes the rest; closing one brings back the retained one below it. Listeners hear of it after
 * the call returns, on the main thread.
 */
package com.galdetix.android.dropdown;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galdetix.android.maps.MapView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DropDownReceiver extends BroadcastReceiver {
    public static final double HALF_WIDTH = 0.5;
    public static final double HALF_HEIGHT = 0.5;
    public static final double FULL_WIDTH = 1.0;
    public static final double FULL_HEIGHT = 1.0;

    /** The drop-downs open in each host window, the shown one first. */
    private static final Map<MapView, Deque<DropDown>> OPEN = new WeakHashMap<>();

    private final MapView mapView;
    private boolean retain;

    protected DropDownReceiver(MapView mapView) {
        this.mapView = mapView;
    }

    public MapView getMapView() {
        return mapView;
    }

    public boolean getRetain() {
        return retain;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    protected abstract void disposeImpl();

    public void showDropDown(View view, double landscapeWidth, double landscapeHeight,
                             double portraitWidth, double portraitHeight, boolean ignoreBackButton) {
        showDropDown(view, landscapeWidth, landscapeHeight, portraitWidth, portraitHeight, ignoreBackButton, null);
    }

    public void showDropDown(View view, double landscapeWidth, double landscapeHeight,
                             double portraitWidth, double portraitHeight, boolean ignoreBackButton,
                             DropDown.OnStateListener listener) {
        Deque<DropDown> open = open();
        DropDown shown = open.peekFirst();
        if (shown != null && shown.receiver == this) {
            open.pollFirst();
            detach(shown.view);
        } else if (shown != null && shown.receiver.getRetain()) {
            shown.view.setVisibility(View.GONE);
            post(shown.listener, false);
        } else if (shown != null) {
            open.pollFirst();
            close(shown);
        }
        for (DropDown earlier : open.toArray(new DropDown[0])) {
            if (earlier.receiver == this) {
                open.remove(earlier);
                detach(earlier.view);
            }
        }
        detach(view);
        boolean portrait = mapView.getResources().getConfiguration().orientation
                != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        double width = portrait ? portraitWidth : landscapeWidth;
        double height = portrait ? portraitHeight : landscapeHeight;
        android.util.DisplayMetrics metrics = mapView.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (metrics.widthPixels * width), (int) (metrics.heightPixels * height),
                portrait ? Gravity.BOTTOM : Gravity.END);
        view.setVisibility(View.VISIBLE);
        mapView.addView(view, params);
        open.addFirst(new DropDown(this, view, listener));
        post(listener, true);
    }

    public void closeDropDown() {
        Deque<DropDown> open = open();
        for (DropDown dropDown : open.toArray(new DropDown[0])) {
            if (dropDown.receiver != this) continue;
            boolean wasShown = dropDown == open.peekFirst();
            open.remove(dropDown);
            close(dropDown);
            DropDown below = open.peekFirst();
            if (wasShown && below != null) {
                below.view.setVisibility(View.VISIBLE);
                post(below.listener, true);
            }
        }
    }

    private Deque<DropDown> open() {
        synchronized (OPEN) {
            Deque<DropDown> open = OPEN.get(mapView);
            if (open == null) {
                open = new ArrayDeque<>();
                OPEN.put(mapView, open);
            }
            return open;
        }
    }

    private void close(DropDown dropDown) {
        detach(dropDown.view);
        DropDown.OnStateListener listener = dropDown.listener;
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onDropDownClose);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    private static void post(DropDown.OnStateListener listener, boolean visible) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onDropDownVisible(visible));
    }
}
