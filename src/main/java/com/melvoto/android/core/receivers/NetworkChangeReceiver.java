package com.melvoto.android.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.symenix.android.base.util.Logger;

/**
 * Tells whether the device is online. The audio stream service registers its own receiver for
 * CONNECTIVITY_CHANGE to pause and resume the stream; this one only logs a change it is given.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("NETWORK", String.format("Connectivity changed, online[%b]", isNetworkAvailable(context)));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = (cm == null) ? null : cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
