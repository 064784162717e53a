package com.raltatia.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The SDK's in-process broadcasts (results, state changes, completion notices), delivered through
 * the app's LocalBroadcastManager.
 */
class TUBroadcastManager {

    private static TUBroadcastManager instance;
    private final LocalBroadcastManager manager;

    private TUBroadcastManager(Context context) {
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /** @return the manager, or null without a context */
    public static synchronized TUBroadcastManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new TUBroadcastManager(context);
        }
        return instance;
    }

    /** LocalBroadcastManager delivers on the main looper whatever looper is given. */
    public static TUBroadcastManager getInstance(Context context, Looper looper) {
        return getInstance(context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
