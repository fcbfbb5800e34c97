/*
 * Carries named in-app events over the support library's local broadcast manager. register wraps a
 * handler in a receiver filtered on the prefixed event name, send broadcasts an intent with that
 * action and the data as extras, and unregister looks the receiver up again to detach it. The
 * static map from handler to receiver is the state shared by these calls.
 */
package com.rentavik.clinical.utils.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Named events inside the app: a handler registered for a name gets each sent event's data.
 */
public final class LocalEvents {

    /** Told of each event it is registered for. */
    public interface EventHandler {
        void onEvent(Bundle data);
    }

    private static final String PREFIX = "com.rentavik.clinical.event.";
    private static final Map<EventHandler, BroadcastReceiver> RECEIVERS = new HashMap<>();

    private LocalEvents() {
    }

    public static void register(Context context, String event, final EventHandler handler) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                handler.onEvent(intent.getExtras());
            }
        };
        // A second registration of the same handler overwrites its entry, so unregister reaches
        // only the receiver stored last.
        RECEIVERS.put(handler, receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PREFIX + event));
    }

    public static void unregister(Context context, EventHandler handler) {
        BroadcastReceiver receiver = RECEIVERS.remove(handler);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void send(Context context, String event, Bundle data) {
        // The action is built with the same prefix as the filter in register, so the event names
        // must match exactly.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(PREFIX + event).putExtras(data));
    }
}
