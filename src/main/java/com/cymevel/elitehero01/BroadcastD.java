/*
 * Posts a status-bar notification when a broadcast reaches this receiver, such as the alarm
 * MainActivity.pushAlram schedules, taking title and text from the "_Title" and "_Text" extras;
 * tapping it opens MainActivity and dismisses it.
 */
package com.cymevel.elitehero01;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastD extends BroadcastReceiver { 
	 
    @Override 
    public void onReceive(Context context, Intent intent) { 
        //수신받고 실행시키자 
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
       
        /*main 호출하는 메시지 작성*/
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updating its extras instead of creating another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       
        /* 아이콘 설정 */
        int icon = context.getResources().getIdentifier( "push_icon", "drawable", context.getPackageName());
       
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(icon)
        .setTicker("HETT")
        .setWhen(System.currentTimeMillis())
        .setNumber(1)
        .setContentTitle(intent.getStringExtra("_Title"))
        .setContentText(intent.getStringExtra("_Text"))
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        .setContentIntent(contentIntent)
        .setAutoCancel(true);
       
        // The fixed id 1 makes each new alarm replace the previous notification instead of
        // stacking.
        notificationmanager.notify(1, builder.build());
       
    }
 
 
	public String _Title; 
	public String _Text;
	
	String INTENT_ACTION = Intent.ACTION_BOOT_COMPLETED; 
}
