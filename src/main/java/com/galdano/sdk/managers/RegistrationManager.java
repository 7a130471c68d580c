/*
 * Sends this device's Android id and model to the platform. When the platform answers OK, it
 * stores the id in the PREFS_GALDANO preferences, and isDeviceFullyRegistered checks that stored
 * value. registerDevice must be called for an answer to be handled, because it is what subscribes
 * this instance to EventBus.
 */
package com.galdano.sdk.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.galdano.sdk.models.responses.BaseResponse;
import com.galdano.sdk.models.responses.RegisterDeviceResponse;
import com.galdano.sdk.utils.CLog;
import com.galdano.sdk.utils.PrefsUtil;

import de.greenrobot.event.EventBus;

/** Registers this device with the platform once; the registered device id is remembered. */
public class RegistrationManager {
    private static final String DEVICE_REGISTERED = "PREFS_DEVICE_REGISTERED";
    private static RegistrationManager instance;

    private final Context mContext;
    private String deviceId;

    public static boolean isDeviceFullyRegistered(Context context) {
        // Any non-empty stored value counts; a device that never got an OK answer reads the
        // default empty string.
        return !PrefsUtil.readString(context, "PREFS_GALDANO", DEVICE_REGISTERED, "").isEmpty();
    }

    public static RegistrationManager getInstance(Context context) {
        if (instance == null) {
            instance = new RegistrationManager(context);
        }
        return instance;
    }

    private RegistrationManager(Context context) {
        mContext = context;
    }

    public void registerDevice(Activity activity) {
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        RequestManager.getInstance(mContext).registerDevice(deviceId, Build.MODEL, RequestManager.ENDPOINT_REGISTER_DEVICE);
    }

    public void unregisterAndCancelRequests() {
        // Cancelling by endpoint also stops a call still in flight from posting its answer.
        EventBus.getDefault().unregister(this);
        RequestManager.getInstance(mContext).cancelRequest(RequestManager.ENDPOINT_REGISTER_DEVICE);
    }

    public void onEventMainThread(RegisterDeviceResponse response) {
        if (BaseResponse.isOk(response)) {
            // Saves the id captured by the latest registerDevice call. String.valueOf turns a null
            // id into the text null, which still counts as registered.
            PrefsUtil.saveString(mContext, "PREFS_GALDANO", DEVICE_REGISTERED, String.valueOf(deviceId));
        } else {
            CLog.e("SdkLog", "Device registration failed: " + (response != null ? response.getMessage() : null));
        }
    }
}
