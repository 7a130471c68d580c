package com.galdano.sdk.managers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galdano.sdk.interfaces.observers.NotifierSubject;
import com.galdano.sdk.interfaces.observers.Subject;
import com.galdano.sdk.receivers.ConnectionReceiver;

/** The SDK's internal shared parts: the connectivity receiver and the subjects its screens observe. */
public class PrivateManager {
    public static ConnectionReceiver connectionReceiver;

    /** Screens that handle the back button while they show. */
    public static final Subject backButtonSubject = new Subject();

    /** Views that show the menu notifications' unread counts. */
    public static final NotifierSubject notifierSubject = new NotifierSubject();

    private static boolean receiverRegistered;

    public static void registerConnectivityBroadcastReceiver(Context context) {
        if (!receiverRegistered) {
            context.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public static void unregisterConnectivityBroadcastReceiver(Context context) {
        if (receiverRegistered) {
            context.unregisterReceiver(connectionReceiver);
            receiverRegistered = false;
        }
    }
}
