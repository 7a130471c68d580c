// Stand-in for the GCM client library's base service (not served): turns a registration intent into
// onRegistered / onUnregistered / onError (storing the id GCMRegistrar.getRegistrationId returns) and a
// message intent into onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + android.text.TextUtils.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Here every receive intent reaches onMessage and any error reaches onError. The library
        // instead sends deleted-messages notices to onDeletedMessages and retries
        // SERVICE_NOT_AVAILABLE errors with backoff.
        if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            if (intent.getStringExtra(GCMRegistrar.EXTRA_ERROR) != null) {
                onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
            } else if (intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED) != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.prefs(context).edit().remove(GCMRegistrar.EXTRA_REGISTRATION_ID).commit();
                onUnregistered(context, old);
            } else if (id != null) {
                GCMRegistrar.prefs(context).edit().putString(GCMRegistrar.EXTRA_REGISTRATION_ID, id).commit();
                onRegistered(context, id);
            }
        }
    }
}
