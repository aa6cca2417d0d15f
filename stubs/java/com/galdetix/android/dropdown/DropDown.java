/*
 * Stand-in for the map host's drop-down (not the host's code): a view shown in the host window
 * beside the map, and the listener that hears its state.
 */
package com.galdetix.android.dropdown;

import android.view.View;

public class DropDown {
    final DropDownReceiver receiver;
    final View view;
    final OnStateListener listener;

    DropDown(DropDownReceiver receiver, View view, OnStateListener listener) {
        this.receiver = receiver;
        this.view = view;
        this.listener = listener;
    }

    public interface OnStateListener {
        void onDropDownSelectionRemoved();

        void onDropDownVisible(boolean visible);

        void onDropDownSizeChanged(double width, double height);

        void onDropDownClose();
    }
}
