/*
 * Stand-in for the map host's broadcast bus (not the host's code): an intent goes, on the main
 * thread, to every receiver registered for its action.
 */
package com.galdetix.android.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AtakBroadcast {
    private static final AtakBroadcast INSTANCE = new AtakBroadcast();

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    public static AtakBroadcast getInstance() {
        return INSTANCE;
    }

    /** The host's side of DropDownMapComponent.registerDropDownReceiver. */
    public void registerReceiver(Context context, BroadcastReceiver receiver, DocumentedIntentFilter filter) {
        registrations.add(new Registration(context, receiver, filter));
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        for (Registration registration : registrations) {
            if (registration.receiver == receiver) registrations.remove(registration);
        }
    }

    public void sendBroadcast(Intent intent) {
        Handler main = new Handler(Looper.getMainLooper());
        for (Registration registration : registrations) {
            if (registration.filter.hasAction(intent.getAction())) {
                main.post(() -> registration.receiver.onReceive(registration.context, intent));
            }
        }
    }

    private static final class Registration {
        final Context context;
        final BroadcastReceiver receiver;
        final DocumentedIntentFilter filter;

        Registration(Context context, BroadcastReceiver receiver, DocumentedIntentFilter filter) {
            this.context = context;
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    public static class DocumentedIntentFilter extends IntentFilter {
    }
}
