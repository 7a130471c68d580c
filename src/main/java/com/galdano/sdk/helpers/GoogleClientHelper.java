package com.galdano.sdk.helpers;

import com.google.android.gms.common.api.GoogleApiClient;

/** Holds the Google sign-in client while a Google connection is in progress. */
public class GoogleClientHelper {
    public GoogleApiClient googleApiClient;
    private int progress;

    /** 1 while a sign-in resolution succeeded and the client should connect, 0 otherwise. */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void connect() {
        if (googleApiClient != null && progress > 0 && !googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public void disconnect() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    public void release() {
        disconnect();
        googleApiClient = null;
        progress = 0;
    }
}
