// Stand-in for AdMob's interstitial (an ad service, not rebuilt): an ad "loads" only with an ad unit id;
// showing it logs under tag "Ads", opens and closes it. The listener hears of it on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean found = !TextUtils.isEmpty(adUnitId);
        Log.i("Ads", "load " + adUnitId + " for test devices " + request.testDevices);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = found;
                if (adListener != null) {
                    if (found) {
                        adListener.onAdLoaded();
                    } else {
                        adListener.onAdFailedToLoad(1);
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("Ads", "show " + adUnitId);
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        }
    }
}
