/*
 * Holds one purchase record of credits, price and bundle, and keeps a single copy of it as one
 * string under a fixed preferences name and key, so each save overwrites the last and remove
 * deletes it.
 */
package com.galdano.sdk.models;

import android.content.Context;

import com.google.gson.Gson;
import com.galdano.sdk.utils.PrefsUtil;

public class PurchaseLog extends BaseModel {
	private long credits;
	private float price;
	private IabBundle iabBundle;

	public PurchaseLog(long credits, float price, IabBundle iabBundle) {
		this.credits = credits;
		this.price = price;
		this.iabBundle = iabBundle;
	}

	public long getCredits() {
		return credits;
	}

	public void setCredits(long credits) {
		this.credits = credits;
	}

	public IabBundle getIabBundle() {
		return iabBundle;
	}

	public void setIabBundle(IabBundle iabBundle) {
		this.iabBundle = iabBundle;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public static PurchaseLog getPurchaseLog(Context context) {
		String content = PrefsUtil.readString(context,
				"PREFS_GALDANO",
				"PREFS_PURCHASED_IAB_BUNDLE_LOG", "");

		PurchaseLog purchaseLog = null;
		// An empty string is the read default, so it means nothing is saved and null is returned.
		if (!content.isEmpty()) {
			Gson gson = new Gson();
			purchaseLog = gson.fromJson(content, PurchaseLog.class);
		}
		return purchaseLog;
	}

	public static void savePurchaseLog(Context context,
			PurchaseLog purchaseLog) {
		// getPurchaseLog parses this string with Gson, so toString must yield something Gson can
		// read back into this class; purchaseLog must not be null.
		PrefsUtil.saveString(context, "PREFS_GALDANO",
				"PREFS_PURCHASED_IAB_BUNDLE_LOG",
				purchaseLog.toString());
	}

	public static void removePurchaseLog(Context context) {
		PrefsUtil.clearPreferencesByKey(context, "PREFS_GALDANO",
				"PREFS_PURCHASED_IAB_BUNDLE_LOG");
	}
}
