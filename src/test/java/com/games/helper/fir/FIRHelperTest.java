/*
 * Checks GameHelper's daily reminder, reboot check, store link, remote config value and
 * notification permission under Robolectric. dailyNotify sets one alarm at the next whole hour
 * named by its second argument. fire() sends that alarm's PendingIntent at once, so the receiver
 * can post the notification and, when the third argument allows, set the following alarm. hour()
 * and next() work out the expected times from the current clock, so the tests hold at any time of
 * day. getReboot is checked with uptime moved by ShadowSystemClock and wall time moved by
 * sleeping.
 */
package com.games.helper.fir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.games.helper.GameHarness;
import com.games.helper.game.GameHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FIRHelperTest extends GameHarness {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private int posted() {
        // Counts notifications posted so far; 0 means nothing was shown.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    // Sends the alarm as AlarmManager would, now, and lets the manifest's receiver take it.
    private void fire() throws Exception {
        alarms().getNextScheduledAlarm().operation.send();
        // The broadcast is delivered on the main looper, which must be idled before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Hours well away from now, so no hour:00 falls between the test's calls.
    private static int hour(int fromNow) {
        // Example: at 14:30, hour(12) is 26 % 24 = 2 and hour(1) is 15, because the % 24 wraps
        // past midnight.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + fromNow) % 24;
    }

    // The next hour:00, decided by the hour rather than by the millisecond as the code does.
    private static long next(int hour) {
        Calendar c = Calendar.getInstance();
        // An equal hour counts as passed: at 14:30, next(14) is tomorrow's 14:00 and next(15) is
        // today's 15:00.
        boolean tomorrow = hour <= c.get(Calendar.HOUR_OF_DAY);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (tomorrow) {
            // Adding to DAY_OF_YEAR rolls over into the next month or year as needed.
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        return c.getTimeInMillis();
    }

    @Test
    public void dailyNotifySetsAReminderThatIsPosted() throws Exception {
        GameHelper.dailyNotify(hour(12), hour(12), 0, 0);
        fire();
        // With the last two arguments 0, firing posts exactly one notification.
        assertEquals(1, posted());
    }

    @Test
    public void alarmIsAtTheNextHourNotify() {
        // Still to come today, unless it is 23:xx: then tomorrow's 0:00.
        GameHelper.dailyNotify(0, hour(1), 0, 0);
        assertEquals(next(hour(1)), alarms().getNextScheduledAlarm().getTriggerAtMs());
        // The current hour's hour:00 has passed: tomorrow's.
        GameHelper.dailyNotify(0, hour(0), 0, 0);
        assertEquals(next(hour(0)), alarms().getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void secondDailyNotifyReplacesTheFirst() {
        GameHelper.dailyNotify(0, hour(3), 0, 0);
        GameHelper.dailyNotify(0, hour(6), 0, 0);
        List<ScheduledAlarm> set = alarms().getScheduledAlarms();
        // Exactly one alarm is set, at the hour of the second call.
        assertEquals(1, set.size());
        assertEquals(next(hour(6)), set.get(0).getTriggerAtMs());
    }

    @Test
    public void firedAlarmSetsTheNextOnlyWithinNotCallDays() throws Exception {
        GameHelper.dailyNotify(hour(12), hour(12), 0, 0);
        fire();
        // With the third argument 0, the fired alarm sets nothing further.
        assertNull(alarms().peekNextScheduledAlarm());
        GameHelper.dailyNotify(hour(12), hour(12), 2, 0);
        fire();
        // The clock has not moved since the first alarm, so the next hour:00 of hour(12) is that
        // same instant, set again by the receiver.
        assertEquals(next(hour(12)), alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void checkReturnSkipsAPlayerBackSinceTheReset() throws Exception {
        GameHelper.dailyNotify(hour(12), hour(12), 0, 1);
        fire();
        // With the fourth argument 1, the receiver posts nothing when it fires.
        assertEquals(0, posted());
    }

    @Test
    public void getRebootIsTrueAfterARestart() throws Exception {
        GameHelper.dailyNotify(0, 0, 0, 0);
        // The wall clock moves on while the device says it started 100 ms ago.
        Thread.sleep(300);
        // 300 ms of wall time have passed against a 100 ms uptime, so more time has gone by since
        // dailyNotify than the device has been up.
        assertTrue(GameHelper.getReboot());
    }

    @Test
    public void getRebootIsFalseBeforeDailyNotifyAndRightAfter() {
        // The answer is false even before any dailyNotify has run.
        assertFalse(GameHelper.getReboot());
        // Uptime is pushed an hour ahead so it clearly exceeds the wall time that passes after the
        // coming dailyNotify.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        GameHelper.dailyNotify(0, 0, 0, 0);
        assertFalse(GameHelper.getReboot());
    }

    @Test
    public void rateOpensTheStorePage() {
        GameHelper.rate();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Opens the app's own Play Store page, found by package name, with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                intent.getDataString());
    }

    @Test
    public void getIdxShowAdsSendsTheRemoteValue() {
        GameHelper.getIdxShowAds();
        // The value read from remote config is sent as is, and here it is 2.
        assertEquals(Arrays.asList("MyApp.nativeOnGetIdxAds(2)"), messages());
    }

    @Test
    public void adIndexIsZeroWhenTheValueIsMissing() throws Exception {
        File config = File.createTempFile("remote_config", ".properties");
        config.deleteOnExit();
        // Points remote config at an empty file, so the key has no value and 0 is sent.
        System.setProperty("firebase.remoteconfig", config.getPath());
        GameHelper.getIdxShowAds();
        assertEquals(Arrays.asList("MyApp.nativeOnGetIdxAds(0)"), messages());
    }

    @Test
    public void requestPerNotificationAsksForThePermission() {
        GameHelper.requestPerNotification();
        // The request holds POST_NOTIFICATIONS alone.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
