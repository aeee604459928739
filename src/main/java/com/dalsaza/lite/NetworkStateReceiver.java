/*
 * Reports whether the device has a connected network now, by asking the system's connectivity
 * service through the context App.onCreate stores in AppContextHolder, so it works only after that
 * has run.
 */
package com.dalsaza.lite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vk.core.util.AppContextHolder;

/** The device's connectivity as the system reports it. */
public class NetworkStateReceiver {
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null info, which counts as not connected.
        return info != null && info.isConnected();
    }
}
