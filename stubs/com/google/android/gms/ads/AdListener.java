// Stand-in for AdMob (an ad service, not rebuilt): the ad events an app may hear.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
