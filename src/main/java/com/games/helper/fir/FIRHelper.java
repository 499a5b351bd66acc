package com.games.helper.fir;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

/**
 * The daily reminder, the store page and the remote ad index, for GameHelper.
 */
public class FIRHelper {
    static final String PREFS = "fir_helper";
    private static FIRHelper instance;

    public static FIRHelper getInstance() {
        if (instance == null) {
            instance = new FIRHelper();
        }
        return instance;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the four values and the time of this call, then sets the one alarm at the next
     * hourNotify:00 in place of any earlier one. The game calls it at each start, so a player who
     * keeps coming back keeps pushing the reminders on. DailyNotifyReceiver takes the alarm.
     */
    public void dailyNotify(int hourResetDaily, int hourNotify, int notCallDays, int checkReturn) {
        Context context = UnityPlayer.currentActivity;
        long now = System.currentTimeMillis();
        prefs(context).edit()
                .putInt("hour_reset", hourResetDaily)
                .putInt("hour_notify", hourNotify)
                .putInt("not_call_days", notCallDays)
                .putInt("check_return", checkReturn)
                .putLong("last_call", now)
                .apply();
        setAlarm(context, nextTime(now, hourNotify));
    }

    static void setAlarm(Context context, long at) {
        // The same PendingIntent each time, so a new alarm replaces the one set before.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0,
                new Intent(context, DailyNotifyReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, operation);
    }

    private static Calendar todayAt(long time, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    // The first hour:00 after the given time.
    static long nextTime(long time, int hour) {
        Calendar calendar = todayAt(time, hour);
        if (calendar.getTimeInMillis() <= time) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    // The last hour:00 at or before the given time.
    static long lastTime(long time, int hour) {
        Calendar calendar = todayAt(time, hour);
        if (calendar.getTimeInMillis() > time) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Alarms do not outlive a restart: true when the device has started since dailyNotify last set
     * the alarm, so the game knows to call it again. False before any dailyNotify.
     */
    public boolean getReboot() {
        long lastCall = prefs(UnityPlayer.currentActivity).getLong("last_call", 0);
        if (lastCall == 0) {
            return false;
        }
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return bootTime > lastCall;
    }

    /**
     * Opens the game's store page, the address that GameHelper.shareApp sends.
     */
    public void showRateApp() {
        Activity activity = UnityPlayer.currentActivity;
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }

    /**
     * Sends the Remote Config value "idx_ads" to the game as "nativeOnGetIdxAds". A failed fetch
     * leaves the values already active, so the game gets the last one it had (0 when none).
     */
    public void getIdxAds() {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                UnityPlayer.UnitySendMessage("MyApp", "nativeOnGetIdxAds", String.valueOf(config.getLong("idx_ads")));
            }
        });
    }
}
