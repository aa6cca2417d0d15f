/*
 * Stand-in for the map host's drop-down map component (not the host's code): the host creates the
 * plug-in's component and calls onCreate; receivers registered here hear the host's broadcasts
 * until onDestroyImpl.
 */
package com.galdetix.android.dropdown;

import android.content.Context;
import android.content.Intent;

import com.galdetix.android.ipc.AtakBroadcast;
import com.galdetix.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public abstract class DropDownMapComponent {
    private final List<DropDownReceiver> receivers = new ArrayList<>();
    private Context context;

    public void onCreate(Context context, Intent intent, MapView view) {
        this.context = context;
    }

    public void registerDropDownReceiver(DropDownReceiver receiver, AtakBroadcast.DocumentedIntentFilter filter) {
        receivers.add(receiver);
        AtakBroadcast.getInstance().registerReceiver(context, receiver, filter);
    }

    public void onDestroyImpl(Context context, MapView view) {
        for (DropDownReceiver receiver : receivers) {
            AtakBroadcast.getInstance().unregisterReceiver(receiver);
            receiver.closeDropDown();
            receiver.disposeImpl();
        }
        receivers.clear();
    }
}
