/*
 * Answers whether the device is online, using the Context given at construction.
 */
package com.fenveno.dualphotoeditor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
@SuppressWarnings("deprecation")
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected. No ConnectivityManager or no active network
     * counts as offline.
     */
    public boolean isConnected() {
        // The service is looked up on every call, so the answer reflects the moment of the call.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
