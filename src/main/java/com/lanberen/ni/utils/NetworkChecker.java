/*
 * Reports whether the device has a connected active network, asking ConnectivityManager afresh on
 * each call. The context is kept only for that lookup, and a null active network counts as
 * offline.
 */
package com.lanberen.ni.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private Context ctx;

    public NetworkChecker(Context context) {
        this.ctx = context;
    }

    /**
     * True when there is an active network and it is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
