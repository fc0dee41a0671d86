/*
 * Handles a broadcast that also serves as its own alarm. When PreferenceUtils.isPrefSetting1907 is
 * on, it schedules the next alarm for AppHelper.get1902 back to this same receiver and posts a
 * notification that opens BaseMenuDuisburgActivity, so each firing arms the next one. When the
 * preference is off, it cancels that alarm, which ends the chain.
 */
package com.galvimex.andduisburg.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galvimex.andduisburg.R;
import com.galvimex.andduisburg.activity.BaseMenuDuisburgActivity;
import com.galvimex.andsportfive.util.PreferenceUtils;

/**
 * Receiver for 1902 notification
 */
public class Notification1902Receiver extends BroadcastReceiver {
    NotificationManager nm;
    private static final boolean OPEN_HOME = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Same component and request code 0 as the alarm that was scheduled, so cancel below
        // matches and removes it.
        PendingIntent pi = PendingIntent.getBroadcast(context,
                0, new Intent(context, Notification1902Receiver.class), 0);
        if(PreferenceUtils.isPrefSetting1907()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android M and later the alarm also fires in idle mode; older versions fall
                // back to setExact and then set.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pi);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, AppHelper.get1902(), pi);
            }
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, BaseMenuDuisburgActivity.class);
            if (OPEN_HOME) {
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // Extra read by the opened activity, under this key.
                notificationIntent.putExtra("com.galvimex.andduisburg.activity", true);
            }
            Notification notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id must match the one given to the builder on the next line.
                nm.createNotificationChannel(new NotificationChannel("com.galvimex.andduisburg_1902", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.galvimex.andduisburg_1902");
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            builder.setColor(ContextCompat.getColor(context, R.color.colorAccent));
            builder.setContentText(context.getString(R.string.push_1902));
            builder.setContentIntent(PendingIntent.getActivity(context, (int) (System.currentTimeMillis() % 1000000), notificationIntent, 0));
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            // This call sets the content intent that the built notification keeps;
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notification = builder.build();
            // The notification id comes from a string resource; a non-numeric value throws
            // NumberFormatException here.
            nm.notify(Integer.parseInt(context.getString(R.string.notification_1902_id)), notification);
        }else{
                alarmMgr.cancel(pi);
        }
    }
}
