/*
 * Wraps the store's in-app billing service for one app. startSetup binds the service and reports
 * whether billing is supported, after which queryInventoryAsync, launchPurchaseFlow with
 * handleActivityResult, and consumeAsync call the bound service, and dispose unbinds it. The bound
 * service, the pending purchase listener and its request code are fields shared by these calls, so
 * setup has to have connected before the others are used, and only one purchase flow is tracked at
 * a time. Inventory and consume work runs on a new thread, while setup and purchase failures are
 * reported on the thread that meets them.
 */
package com.cymevel.elitehero01.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.galdano.sdk.iab.Security;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's in-app billing helper: binds the store's billing service (API 3, type "inapp"), buys,
 * lists and consumes purchases. Purchase data counts only when its signature verifies with the
 * key given. Results reach the listeners on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative, apart from the store's codes listed in IabResult.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper; the worker threads post results through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Together with mPurchaseListener this marks the purchase flow in progress; a second launch
     * before the first result replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept rather than the caller's, so binding and the package
        // name do not depend on an activity that may be destroyed.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** A failed bind, or a bind that brings no billing service, means billing is unavailable. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection is kept in a field so dispose can unbind it; onServiceDisconnected only
        // clears the service and leaves the binding in place.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface gives null for a null binder, in which case the response stays
                // billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(result(response, "setup"));
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returning false means no service was bound; the connection is dropped so
        // dispose will not unbind it, and the listener is called at once on the caller's thread.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "setup"));
        }
    }

    /** Lists the purchases the store holds; those whose signature does not verify are left out. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The service call runs off the main thread; mService is used without a null check, so a
        // connected setup is a precondition.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                int response;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    // A bundle without RESPONSE_CODE gives 0 here, which counts as OK.
                    response = owned.getInt("RESPONSE_CODE");
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are paired by index: data i goes with signature i.
                        // Example: with two items where only the second verifies, the inventory
                        // holds just the second one.
                        for (int i = 0; i < data.size(); i++) {
                            if (Security.verifyPurchase(mSignatureBase64, data.get(i), signatures.get(i))) {
                                // A JSONException from parsing ends the loop and reports a bad
                                // response, while purchases already added stay in the inventory
                                // passed to the listener.
                                inventory.addPurchase(new Purchase(data.get(i)));
                            } else {
                                logDebug("purchase signature does not verify: " + data.get(i));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    response = IABHELPER_BAD_RESPONSE;
                }
                // result and inventory are final locals captured by the posted runnable, so the
                // listener receives them on the main thread.
                final IabResult result = result(response, "inventory");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
        // Starts as billing unavailable, so a missing service falls through to the failure report
        // at the end.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        try {
            if (mService != null) {
                Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
                response = buy.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                    // Stored only once the buy intent is about to be sent, so a failed launch
                    // leaves the pending flow as it was.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    // The outcome arrives in the activity's onActivityResult, which has to pass it
                    // to handleActivityResult; the return skips the failure report below.
                    activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // Reached on a missing service, a non-OK response or a failed call, always with a null
        // purchase.
        listener.onIabPurchaseFinished(result(response, "buy " + sku), null);
    }

    /** False when the request code is not that of a purchase flow this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A match also needs a listener, and the listener is cleared below, so a second result
        // with the same code returns false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // No data counts as a bad response; data without a RESPONSE_CODE extra counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // The checks run in order: any result code other than RESULT_OK is reported as a user
        // cancel whatever the extra says, then a store error, then the signature, then the parse.
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_USER_CANCELED, "purchase"), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(result(response, "purchase"), null);
        } else if (!Security.verifyPurchase(mSignatureBase64, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(result(IABHELPER_VERIFICATION_FAILED, "purchase signature"), null);
        } else {
            try {
                listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "purchase"), new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA")));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(result(IABHELPER_BAD_RESPONSE, "purchase data"), null);
            }
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int response;
                try {
                    response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                final IabResult result = result(response, "consume " + purchase.getSku());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        // The fields are cleared even when nothing was bound, so further use of the helper needs a
        // new startSetup.
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Every outcome passes through here, so with debug logging on each one is logged once, when it
     * is made.
     */
    private IabResult result(int response, String operation) {
        IabResult result = new IabResult(response, operation);
        logDebug(result.toString());
        return result;
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d("IabHelper", message);
        }
    }
}
