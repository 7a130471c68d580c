/*
 * Fetches the platform's bundle list, buys a bundle with the user's balance, or buys one through
 * the Google Play billing service. Requests go through RequestManager, and their replies come back
 * as EventBus events to the onEventMainThread methods. Each of those methods hands the reply to
 * the listener that its call stored. A Google Play purchase is saved as a PurchaseLog, sent with
 * logPendingTransactions and then consumed. createInstance must run first, and mService must be
 * set before Google Play purchases can start.
 */
package com.galdano.sdk.managers;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdano.sdk.R;
import com.galdano.sdk.helpers.EncryptionHelper;
import com.galdano.sdk.interfaces.GaldanoBundleListener;
import com.galdano.sdk.interfaces.OnPurchaseListener;
import com.galdano.sdk.models.GaldanoBundle;
import com.galdano.sdk.models.IabBundle;
import com.galdano.sdk.models.PurchaseLog;
import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.GaldanoBundlesResponse;
import com.galdano.sdk.models.responses.PurchaseBundleResponse;
import com.galdano.sdk.models.responses.PurchaseLogResponse;
import com.galdano.sdk.utils.CLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Bundles: the list for the user, and their purchase with the user's balance or on Google Play
 * (request code 1001; GaldanoApiClient.onActivityResult checks the result). A Google Play purchase
 * is kept as a PurchaseLog until the platform has taken it.
 */
public class IabManager {
    private static IabManager instance;

    private final Context mContext;
    public ServiceConnection mServiceConn;
    /**
     * Set from outside this class; while it is null, purchaseItemUsingIab reports an error and
     * consume does nothing.
     */
    public IInAppBillingService mService;
    /**
     * The success path reads this object's purchase token and stores the object in the
     * PurchaseLog, so it must be set before iabPurchaseItemListener.onSuccess runs.
     */
    public IabBundle iabBundle;
    /**
     * Replaced on each purchaseItemUsingIab call, so only the latest purchase's listener hears the
     * outcome.
     */
    public OnPurchaseListener iabPurchaseItemListener;
    /**
     * Each listener is held until its response event arrives; a second call before then overwrites
     * the first listener.
     */
    private GaldanoBundleListener galdanoBundleListener;
    private OnPurchaseListener balancePurchaseListener;

    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new IabManager(context);
        }
    }

    public static IabManager getInstance() {
        return instance;
    }

    private IabManager(Context context) {
        mContext = context;
    }

    /**
     * Checked first so that repeated calls register this subscriber only once.
     */
    private void register() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void getGaldanoBundles(GaldanoBundleListener listener) {
        galdanoBundleListener = listener;
        register();
        RequestManager.getInstance(mContext).getBundles(RequestManager.ENDPOINT_GET_BUNDLES);
    }

    public void purchaseItemUsingBalance(GaldanoBundle bundle, OnPurchaseListener listener) {
        balancePurchaseListener = listener;
        register();
        RequestManager.getInstance(mContext).purchaseBundle(bundle.getId(), RequestManager.ENDPOINT_PURCHASE_BUNDLE);
    }

    public void purchaseItemUsingIab(Activity activity, final GaldanoBundle bundle, final OnPurchaseListener listener) {
        iabPurchaseItemListener = new OnPurchaseListener() {
            @Override
            public void onSuccess() {
                // The log is written before it is sent, so it stays stored if sending fails and a
                // later logPendingTransactions call sends it again.
                PurchaseLog.savePurchaseLog(mContext, new PurchaseLog(bundle.getCredits(), bundle.getPrice(), iabBundle));
                logPendingTransactions();
                // Consumption runs on its own thread and does not wait for the log to reach the
                // platform.
                consume(iabBundle.getPurchaseToken());
                listener.onSuccess();
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        };
        // Starts as the generic error. Only RESPONSE_CODE 1 switches it to the cancelled message;
        // any other non-zero code, or an exception, keeps the generic one.
        int error = R.string.error_iab_purchasing_item;
        try {
            if (mService != null) {
                // Uses billing API version 3, with the product id passed through
                // EncryptionHelper.getEncryptedToken as the developer payload.
                Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), bundle.getProductId(), "inapp",
                        EncryptionHelper.getEncryptedToken(bundle.getProductId()));
                int response = buy.getInt("RESPONSE_CODE");
                if (response == 0) {
                    PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                    // Request code 1001 marks this purchase's result; returning here leaves the
                    // listener to be called once that result arrives.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    return;
                }
                if (response == 1) {
                    error = R.string.error_iab_purchasing_item_cancelled;
                }
            }
        } catch (Exception e) {
            CLog.e("SdkLog", e.getMessage());
        }
        // Reached when mService is null, when the buy intent is refused, or when an exception is
        // thrown.
        iabPurchaseItemListener.onError(mContext.getString(error));
    }

    /** Bought bundles are consumed, so that they can be bought again. */
    private void consume(final String purchaseToken) {
        // Copied into a final local so that the thread uses the service held at this moment.
        final IInAppBillingService service = mService;
        if (service != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        service.consumePurchase(3, mContext.getPackageName(), purchaseToken);
                    } catch (Exception e) {
                        CLog.e("SdkLog", e.getMessage());
                    }
                }
            }).start();
        }
    }

    /** Sends the stored purchase log to the platform; it is removed once the platform took it. */
    public void logPendingTransactions() {
        PurchaseLog purchaseLog = PurchaseLog.getPurchaseLog(mContext);
        if (purchaseLog != null) {
            register();
            RequestManager.getInstance(mContext).logPurchase(purchaseLog, RequestManager.ENDPOINT_LOG_PURCHASE);
        }
    }

    public void unregisterAndCancelRequests() {
        // Once unregistered, this instance receives no more answers, and the three cancels stop
        // RequestManager from posting replies for these endpoints.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_GET_BUNDLES);
        RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_PURCHASE_BUNDLE);
        RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_LOG_PURCHASE);
    }

    private String errorMessage(BaseResponse response) {
        // A null response falls back to the generic request-failure text.
        return response != null ? response.getMessage() : mContext.getString(R.string.error_request_failed);
    }

    public void onEventMainThread(GaldanoBundlesResponse response) {
        if (galdanoBundleListener != null) {
            if (BaseResponse.isOkAndWellFormed(response)) {
                // On success, the message field holds the bundle list as JSON text, which is
                // parsed here into GaldanoBundle objects.
                List<GaldanoBundle> bundles = new Gson().fromJson(response.getMessage(), new TypeToken<List<GaldanoBundle>>() {}.getType());
                galdanoBundleListener.onSuccess(bundles);
            } else {
                galdanoBundleListener.onError(errorMessage(response));
            }
        }
        // Cleared after every answer, so an event that arrives with no pending call is ignored.
        galdanoBundleListener = null;
    }

    public void onEventMainThread(PurchaseBundleResponse response) {
        if (balancePurchaseListener != null) {
            if (BaseResponse.isOk(response)) {
                balancePurchaseListener.onSuccess();
            } else {
                balancePurchaseListener.onError(errorMessage(response));
            }
        }
        balancePurchaseListener = null;
    }

    public void onEventMainThread(PurchaseLogResponse response) {
        // On failure the log stays stored, so the next logPendingTransactions call sends it again.
        if (BaseResponse.isOk(response)) {
            PurchaseLog.removePurchaseLog(mContext);
        } else {
            CLog.e("SdkLog", "Purchase log not taken: " + errorMessage(response));
        }
    }

    /** Testing only: lists the items this user owns on Google Play. */
    @Deprecated
    public static class GetGooglePlayItems extends AsyncTask<Void, Void, List<String>> {
        private final Context context;
        private final IInAppBillingService service;

        public GetGooglePlayItems(Context context, IInAppBillingService service) {
            this.context = context;
            this.service = service;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                return service.getPurchases(3, context.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            } catch (Exception e) {
                CLog.e("SdkLog", "Google Play items: " + e);
                return new ArrayList<String>();
            }
        }

        @Override
        protected void onPostExecute(List<String> items) {
            CLog.i("SdkLog", "Google Play items: " + items);
        }
    }
}
