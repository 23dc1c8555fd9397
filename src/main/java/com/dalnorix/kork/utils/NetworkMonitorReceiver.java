/*
 * Maps the active network to one of three int codes and passes that code to the listener from
 * onReceive. register subscribes this receiver to CONNECTIVITY_ACTION. Each broadcast then
 * recomputes the type from the current system state rather than reading it from the intent.
 */
package com.dalnorix.kork.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener the network type each time connectivity changes. Registering delivers the
 * current type once at once, as the connectivity broadcast is sticky.
 */
public class NetworkMonitorReceiver extends BroadcastReceiver {
    public static final int NETWORK_NONE = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_WIFI = 3;

    private final OnNetworkChangeListener listener;

    public NetworkMonitorReceiver(OnNetworkChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @return 1 no network, 2 mobile, 3 wifi
     */
    public static int getNetworkType(Context context) {
        // A missing service, no active network or an active network that is not connected all give
        // NETWORK_NONE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        // Every connected type other than wifi counts as mobile, so an ethernet link also yields
        // 2.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener, broadcasts are received and ignored.
        if (listener != null) {
            listener.onNetworkChanged(getNetworkType(context));
        }
    }

    public interface OnNetworkChangeListener {
        void onNetworkChanged(int netType);
    }
}
