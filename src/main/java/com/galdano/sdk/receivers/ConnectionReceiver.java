package com.galdano.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galdano.sdk.managers.IabManager;
import com.galdano.sdk.utils.CLog;

/**
 * Hears connectivity changes; once the device is back online, a purchase log left unsent is sent. The
 * sticky broadcast handed over at registration is left alone: the resume that registers sends the log itself.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private final Context mContext;

    public ConnectionReceiver(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        CLog.i("SdkLog", "Connectivity changed, connected=" + connected);
        if (connected && IabManager.getInstance() != null) {
            IabManager.getInstance().logPendingTransactions();
        }
    }
}
