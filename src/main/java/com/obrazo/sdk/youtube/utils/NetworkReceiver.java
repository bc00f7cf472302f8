package com.obrazo.sdk.youtube.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity-change receiver that tells its listener whether the device is now connected.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private final NetworkListener networkListener;

    public NetworkReceiver(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            networkListener.onNetworkConnected();
        } else {
            networkListener.onNetworkDisconnected();
        }
    }

    public interface NetworkListener {
        void onNetworkConnected();

        void onNetworkDisconnected();
    }
}
