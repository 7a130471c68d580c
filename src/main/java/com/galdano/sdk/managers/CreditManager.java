/*
 * Keeps a cached pending-credits record in step with the server and transfers it.
 * requestPendingCredits asks the server for fresh data only when no record is cached or the cached
 * one fails validateCredits. The reply is stored only if it passes validateData.
 * transferPendingCredits sends the record's transaction id. On an ok reply the handler gives the
 * cached credits to the listener and deletes the entry. Both flows register on the default
 * EventBus on demand.
 */
package com.galdano.sdk.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.galdano.sdk.interfaces.TransferPendingCreditsListener;
import com.galdano.sdk.models.PendingCredits;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.PendingCreditsResponse;
import com.galdano.sdk.models.responses.TransferPendingCreditsResponse;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

/**
 * Caches one pending-credits record as JSON in shared preferences, under file PREFS_GALDANO and key
 * PREFS_PENDING_CREDITS. Server replies only update that cache, and no caller is notified of them.
 */
public class CreditManager {
	
	public static CreditManager instance;
	
	private Context mContext;
	private TransferPendingCreditsListener transferPendingCreditsListener;
	
	public static void createInstance(Context context) {
		if (instance == null) {
			instance = new CreditManager(context);
		}
	}
	
	public static CreditManager getInstance() {
		return instance;
	}
	
	private CreditManager(Context context) {
		mContext = context;
	}
	
	/**
	 * An empty string is the default for a missing key, so an empty or absent entry returns null
	 * instead of being parsed.
	 */
	public PendingCredits getPendingCredits() {
		String pendingCredits = PrefsUtil.readString(mContext, "PREFS_GALDANO",
				"PREFS_PENDING_CREDITS", "");

		if (!pendingCredits.isEmpty()) {
			return new Gson().fromJson(pendingCredits, PendingCredits.class);
		} else {
			return null;
		}
	}
	
	private void savePendingCredits(PendingCredits pendingCredits) {
		// A record failing validateData is not written, so any earlier cached value stays in
		// place.
		if (pendingCredits.validateData()) {
			PrefsUtil.saveString(mContext, "PREFS_GALDANO",
					"PREFS_PENDING_CREDITS", pendingCredits.toString());
		}
	}
	
	private void removePendingCredits() {
		PrefsUtil.clearPreferencesByKey(mContext, "PREFS_GALDANO",
				"PREFS_PENDING_CREDITS");
	}
	
	public void requestPendingCredits() {
		PendingCredits pendingCredits = getPendingCredits();
		if (null != pendingCredits) {
			// A cached record that passes validateCredits is used as it is, and no request is
			// sent.
			if (!pendingCredits.validateCredits()) {
				if (!EventBus.getDefault().isRegistered(this))
					EventBus.getDefault().register(this);
				
				RequestManager.getInstance(mContext).getPendingCredits(
						RequestManager.ENDPOINT_GET_PENDING_CREDITS);
			}
		} else {
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);
			
			RequestManager.getInstance(mContext).getPendingCredits(
					RequestManager.ENDPOINT_GET_PENDING_CREDITS);
		}
	}
	
	public void transferPendingCredits(PendingCredits pendingCredits, TransferPendingCreditsListener listener) {
		this.transferPendingCreditsListener = listener;
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		// Only the transaction id is sent; the credits reported on success are read back from the
		// cache, not from this argument.
		RequestManager.getInstance(mContext).transferPendingCredits(pendingCredits.getTransactionId(), 
				RequestManager.ENDPOINT_TRANSFER_PENDING_CREDITS);
	}
	
	public void unregisterAndCancelRequests() {
		EventBus.getDefault().unregister(this);
		
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_PENDING_CREDITS);
		RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_TRANSFER_PENDING_CREDITS);
	}
	
	//Events
	public void onEventMainThread(PendingCreditsResponse event) {
		CLog.i("Axeso5", "onEvent callback received: PendingCreditsResponse");
		
		if (BaseResponse.isOkAndWellFormed(event)) {
			CLog.i("Axeso5", "Pending credits: " + event.getMessage());
			PendingCredits pendingCredits = new Gson().fromJson(event.getMessage(), PendingCredits.class);
			savePendingCredits(pendingCredits);
		}  else {
			CLog.e("Axeso5", event.getMessage());
		}
	}
	
	public void onEventMainThread(TransferPendingCreditsResponse event) {
		CLog.i("Axeso5", "onEvent callback received: TransferPendingCreditsResponse");
		
		if (BaseResponse.isOk(event)) {
			CLog.i("Axeso5", "Pending credits have been checked out: " + event.getMessage());
			// When nothing is cached, the listener is cleared below without being called.
			PendingCredits pendingCredits = CreditManager.getInstance().getPendingCredits();
			// The cached record is cleared once transferred, whether or not a listener waits.
			if (pendingCredits != null) {
				if (transferPendingCreditsListener != null)
					transferPendingCreditsListener.onSuccess(pendingCredits.getCredits());
				removePendingCredits();
			}
		} else {
			CLog.e("Axeso5", event.getMessage());
			if (transferPendingCreditsListener != null)
				transferPendingCreditsListener.onError(event.getMessage());
		}
		transferPendingCreditsListener = null;
	}
}
