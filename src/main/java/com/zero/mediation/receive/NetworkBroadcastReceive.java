/*
 * Wraps a connectivity listener in a receiver that register creates and registers in one step, so
 * every instance is already listening. Each CONNECTIVITY_ACTION delivery queries availability
 * afresh through NetworkUtils instead of reading the intent's extras.
 */
package com.zero.mediation.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.transsion.core.util.NetworkUtils;

/**
 * Tells its listener when connectivity changes (CONNECTIVITY_ACTION), with whether the network is
 * now available.
 */
public class NetworkBroadcastReceive extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onChange(boolean isOn);
    }

    private final OnNetworkChangeListener listener;

    /**
     * Private, so an instance can only come from register; the receiver register returns is the
     * one to pass to unregisterReceiver.
     */
    private NetworkBroadcastReceive(OnNetworkChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Registers a receiver for the listener with the given context.
     */
    public static NetworkBroadcastReceive register(Context context, OnNetworkChangeListener listener) {
        NetworkBroadcastReceive receiver = new NetworkBroadcastReceive(listener);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks make onReceive do nothing for other actions or for a null listener.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && listener != null) {
            listener.onChange(NetworkUtils.isNetworkAvailable());
        }
    }
}
