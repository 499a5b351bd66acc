package com.games.helper.fir;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.unity3d.player.R;

/**
 * Takes the alarm that FIRHelper.dailyNotify sets: posts the daily reminder, then sets the next
 * alarm a day later while that is within notCallDays days of the game's last call.
 */
public class DailyNotifyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_notify";
    private static final int NOTIFICATION_ID = 1;
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = FIRHelper.prefs(context);
        long now = System.currentTimeMillis();
        long lastCall = prefs.getLong("last_call", 0);
        // With checkReturn 1, a player who has come back since the last daily reset needs no
        // reminder that day.
        boolean returned = prefs.getInt("check_return", 0) == 1
                && lastCall >= FIRHelper.lastTime(now, prefs.getInt("hour_reset", 0));
        if (!returned) {
            postReminder(context);
        }
        long next = FIRHelper.nextTime(now, prefs.getInt("hour_notify", 0));
        if (next <= lastCall + prefs.getInt("not_call_days", 0) * DAY) {
            FIRHelper.setAlarm(context, next);
        }
    }

    private void postReminder(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26, where a notification without one is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Opens the game's launcher Activity, whatever the host names it.
        Intent open = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notify_daily_text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
