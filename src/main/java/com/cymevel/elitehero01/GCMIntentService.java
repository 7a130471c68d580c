/*
 * Receives GCM push events through GCMBaseIntentService. Registration, unregistration and errors
 * are only logged. Each incoming message becomes a notification built from its "Title", "Msg" and
 * "value" extras, and tapping it brings MainActivity forward. The sender ID is handed to the base
 * class in the constructor.
 */
package com.cymevel.elitehero01;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
  
	//GCM등록을 위한 Project Number;
	private static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	private final String LOG_TAG="UNITY_GCM_TEST";

    public GCMIntentService() {
        super(GCM_SENDER_ID);        
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
    	Log.d(LOG_TAG,"onRegistered : "+registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    	Log.d(LOG_TAG,"onUnregistered : "+registrationId);
    }

    //GCM에서 받은 메시지 처리
    @Override
    protected void onMessage(Context context, Intent intent) {
        // These keys match the data MainActivity.PushMsg_U adds, so messages sent from there fill
        // both fields; a missing key yields null.
        String strTitle=intent.getStringExtra("Title");
        String strMsg=intent.getStringExtra("Msg");
        
        //인텐트를 띄우기 위한 관리자 생성
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                
        Intent notificationIntent = new Intent(context,MainActivity.class);
        // If MainActivity is already on top it is reused rather than a new copy started, and any
        // activities above it are cleared.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Flags 0 means an existing matching PendingIntent is reused as it stands.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        final Notification notification = new Notification.Builder(context)
                /* 아이콘 설정 */
                .setSmallIcon(getResources().getIdentifier(context.getPackageName() + ":drawable/app_icon",null,null))
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[] { 100, 50 ,100 , 50 })
                .setAutoCancel(true)
                .setTicker(intent.getStringExtra("value"))
                .setContentTitle(strTitle)
                .setContentText(strMsg)
                .setContentIntent(contentIntent)
                .build();
        
        Log.d(LOG_TAG,"Message");
        // String.valueOf turns a missing extra into the text "null" for the log.
        Log.d(LOG_TAG,String.valueOf(strTitle));
        Log.d(LOG_TAG,String.valueOf(strMsg));
        Log.d(LOG_TAG,intent.toString());
        
        // Fixed id 0, so each new message replaces the previous message's notification.
        notificationManager.notify(0, notification);
    }

    @Override
    protected void onError(Context context, String errorId) {
    	Log.d(LOG_TAG,"onError : "+errorId);
    }
}
