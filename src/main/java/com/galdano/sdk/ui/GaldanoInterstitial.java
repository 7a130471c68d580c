/*
 * Wraps one AdMob interstitial whose ad unit id is looked up by tag in the admob.properties asset.
 * init starts loading an ad and reloads after each close, so show can run again later. If setup
 * throws, the ad is nulled, setAdListener and show do nothing, and isReady returns false.
 */
package com.galdano.sdk.ui;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galdano.sdk.managers.AnalyticsManager;
import com.galdano.sdk.utils.CLog;

import java.io.InputStream;
import java.util.Properties;

public class GaldanoInterstitial {
	private static final String DEFAULT_TAG = "default_interstitial";
	private InterstitialAd mInterstitialAd;
	private Context mContext;
	private String mTag;

	public GaldanoInterstitial(Context context) {
		init(context, DEFAULT_TAG);
	}

	public GaldanoInterstitial(Context context, String tag) {
		init(context, tag);
	}

	public void init(Context context, String tag) {
		mContext = context;
		mTag = tag;
		try {
			mInterstitialAd = new InterstitialAd(context);
			// getValueByKey returns null when the asset cannot be read or lacks both keys; any
			// exception thrown here is caught below.
			mInterstitialAd.setAdUnitId(getValueByKey(context, tag));

			requestNewInterstitial();

			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Starts loading the next ad as soon as this one is dismissed.
					requestNewInterstitial();
				}
			});
		} catch (Exception e) {
			CLog.e("Axeso5", e.getMessage());
			mInterstitialAd = null;
		}
	}

	private void requestNewInterstitial() {

		AdRequest.Builder builder = new AdRequest.Builder();
		// These devices get test ads rather than live ones.
		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		builder.addTestDevice("55D092C6FB457BBEC66CF2F932A798E8");

        // Needs mInterstitialAd to be non-null, which holds at all three call sites.
        mInterstitialAd.loadAd(builder.build());
	}

	/**
	 * Replaces the listener set in init, forwards only onAdLoaded to the caller and still loads the
	 * next ad after each close.
	 */
	public void setAdListener(final AdListener listener) {
		if (mInterstitialAd == null) {
			return;
		}
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				listener.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
	}

	public boolean isReady() {

		// False both after a failed init and while an ad is still loading.
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	public void show() {
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
			// Logged only when an ad is actually shown, labelled with this instance's tag.
			AnalyticsManager.trackEvent(mContext, "AdMob", "Show", mTag, 0L);
		}
	}

	// Looks up the ad unit id for the key in admob.properties, falling back to the default tag
	private static String getValueByKey(Context context, String key) {
		String value = null;
		try (InputStream rawResource = context.getAssets().open("admob.properties")) {
			Properties properties = new Properties();
			properties.load(rawResource);
			// For example, tag "level_end" with no entry of its own gets the default_interstitial
			// id, or null if that is missing too.
			if (properties.getProperty(key) != null) {
				value = properties.getProperty(key);
			} else {
				value = properties.getProperty(DEFAULT_TAG);
			}
		} catch (Exception e) {
			CLog.e("Axeso5", e.getMessage());
		}
		return value;
	}

}
