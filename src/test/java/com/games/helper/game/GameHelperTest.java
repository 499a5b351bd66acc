/*
 * Checks how GameHelper turns the native side's string arguments into analytics events, user
 * properties, crash keys, AppsFlyer events, signing and class checks, share intents and
 * vibrations. Most tests call GameHelper, then read what reached FirebaseAnalytics.events,
 * FirebaseAnalytics.userProperties, FirebaseCrashlytics.customKeys or AppsFlyerLib.events, or what
 * messages() holds. Parameter strings are split on '-' (or on '#' for logFirEventWithParams1) into
 * key=value pairs. The value's type depends on the event and key.
 */
package com.games.helper.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;
import android.os.Vibrator;

import com.appsflyer.AppsFlyerLib;
import com.games.helper.GameHarness;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class GameHelperTest extends GameHarness {

    /**
     * Returns the bundle of the latest event with this name, scanning the whole list so a later
     * duplicate wins, or null when none was logged.
     */
    private static Bundle lastEvent(String name) {
        messages();
        Bundle found = null;
        for (int i = 0; i < FirebaseAnalytics.events.size(); i++) {
            if (FirebaseAnalytics.events.get(i).first.equals(name)) {
                found = FirebaseAnalytics.events.get(i).second;
            }
        }
        return found;
    }

    @Test
    public void sessionInfoNeedsThreeFields() {
        // Fields are split on '=': the first three go to mTSegment, mDayReturn and mVerData in
        // that order, and the fourth is ignored.
        GameHelper.setInfoSession("seg=3=v7=extra");
        assertEquals("seg 3 v7", GameHelper.mTSegment + " " + GameHelper.mDayReturn + " " + GameHelper.mVerData);
        // Only two fields come before the trailing '=', and none of the three values changes, so a
        // short string is dropped whole.
        GameHelper.setInfoSession("other=4=");
        assertEquals("seg 3 v7", GameHelper.mTSegment + " " + GameHelper.mDayReturn + " " + GameHelper.mVerData);
    }

    @Test
    public void analyticsEvents() {
        GameHelper.logFirEventNotParam("open");
        GameHelper.logFirEventWithParam("tap", "button", "play");
        GameHelper.logFirEventLevelStart("L1");
        GameHelper.logFirEventLevelEnd("L1", true);
        GameHelper.logFirEventSelectContent("shop", "sword");
        GameHelper.logFirInApp("buy", "pack", 1.99);
        GameHelper.setFirUserProperty("tier", "gold");
        // An event without parameters is logged with an empty bundle, not null.
        assertTrue(lastEvent("open").isEmpty());
        assertEquals("play", lastEvent("tap").getString("button"));
        assertEquals("L1", lastEvent(FirebaseAnalytics.Event.LEVEL_START).getString(FirebaseAnalytics.Param.LEVEL_NAME));
        // Success is stored as the string "1" or "0", not as a boolean.
        assertEquals("1", lastEvent(FirebaseAnalytics.Event.LEVEL_END).getString(FirebaseAnalytics.Param.SUCCESS));
        assertEquals("sword", lastEvent(FirebaseAnalytics.Event.SELECT_CONTENT).getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals(1.99, lastEvent("buy").getDouble(FirebaseAnalytics.Param.VALUE), 0);
        // User properties land in userProperties, not in an event.
        assertEquals("gold", FirebaseAnalytics.userProperties.get("tier"));
        GameHelper.logFirEventLevelEnd("L2", false);
        assertEquals("0", lastEvent(FirebaseAnalytics.Event.LEVEL_END).getString(FirebaseAnalytics.Param.SUCCESS));
    }

    @Test
    public void paramsTypedByEvent() {
        GameHelper.logFirEventWithParams("skysurvivor_resouces_change_x", "skysurvivor_grstm=5-kind=gem");
        // skysurvivor_grstm is stored as an int, while kind stays a string.
        assertEquals(5, lastEvent("skysurvivor_resouces_change_x").get("skysurvivor_grstm"));
        assertEquals("gem", lastEvent("skysurvivor_resouces_change_x").get("kind"));
        // A '-' right after '=' is read as a minus sign, not as a separator, so the value is -50.
        GameHelper.logFirEventWithParams("skysurvivor_resouces_change_x", "skysurvivor_grstm=-50-kind=gem");
        assertEquals(-50, lastEvent("skysurvivor_resouces_change_x").get("skysurvivor_grstm"));

        GameHelper.mVlRevenue = 0.5;
        // In this event the revenue comes from mVlRevenue, 0.5, and the 9 in the string is
        // ignored.
        GameHelper.logFirEventWithParams("skysurvivor_viewAds_complete_x", "skysurvivor_revenue=9");
        assertEquals(0.5, lastEvent("skysurvivor_viewAds_complete_x").get("skysurvivor_revenue"));

        GameHelper.logFirEventWithParams("skysurvivor_iap_pay_success_x",
                "skysurvivor_revenue=2.5-skysurvivor_countpay=2-skysurvivor_iap_pay_pack=p");
        // Here the revenue is a double taken from the string.
        assertEquals(2.5, lastEvent("skysurvivor_iap_pay_success_x").get("skysurvivor_revenue"));
        // With countpay 2 the user property skyhs_fst_pack is not set.
        assertNull(FirebaseAnalytics.userProperties.get("skyhs_fst_pack"));
        String longPack = "com.example.game.pack.with.a.very.long.identifier";
        GameHelper.logFirEventWithParams("skysurvivor_iap_pay_success_x",
                "skysurvivor_countpay=1-skysurvivor_iap_pay_pack=" + longPack);
        messages();
        // With countpay 1 it is set, cut to the last 30 characters: the 49-character id keeps
        // "ck.with.a.very.long.identifier".
        assertEquals(longPack.substring(longPack.length() - 30), FirebaseAnalytics.userProperties.get("skyhs_fst_pack"));

        GameHelper.logFirEventWithParams("broken", "a=1-b");
        // The piece "b" has no '=', so the whole event is dropped rather than logged without it.
        assertNull(lastEvent("broken"));

        // This variant separates pairs with '#': the two skyhr keys become ints, and mode stays a
        // string.
        GameHelper.logFirEventWithParams1("hr", "skyhr_interest=3#skyhr_engagement=4#mode=x");
        assertEquals(3, lastEvent("hr").get("skyhr_interest"));
        assertEquals(4, lastEvent("hr").get("skyhr_engagement"));
        assertEquals("x", lastEvent("hr").get("mode"));
    }

    @Test
    public void crashKeys() {
        GameHelper.logError("E7", "load failed");
        messages();
        // logError stores the message as a Crashlytics custom key named by the code.
        assertEquals("load failed", FirebaseCrashlytics.customKeys.get("E7"));
    }

    @Test
    public void userIds() {
        GameHelper.setUserCt();
        messages();
        // setUserCt makes the AppsFlyer UID the Firebase user id.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), FirebaseAnalytics.userId);

        GameHelper.getUsrId();
        String id = FirebaseAnalytics.getInstance(activity).getAppInstanceId().getResult();
        // getUsrId sends the Firebase app instance id to the native side.
        assertTrue(messages().contains("MyApp.nativeOnGetFirUsrId(" + id + ")"));
    }

    @Test
    public void appsFlyerEventsPairKeysWithValues() {
        // Keys and values are split on '-' and paired by position, giving level=3 and score=120.
        GameHelper.LogAFEvent("af_level", "level-score", "3-120");
        // Empty strings give an event with an empty map, not one with an empty key.
        GameHelper.LogAFEvent("af_open", "", "");
        messages();
        Map<String, Object> expected = new HashMap<>();
        expected.put("level", "3");
        expected.put("score", "120");
        assertEquals("af_level", AppsFlyerLib.events.get(0).first);
        assertEquals(expected, AppsFlyerLib.events.get(0).second);
        assertEquals("af_open", AppsFlyerLib.events.get(1).first);
        assertTrue(AppsFlyerLib.events.get(1).second.isEmpty());
    }

    @Test
    public void signingKeyReport() throws Exception {
        Signature cert = new Signature(new byte[]{1, 2, (byte) 0xFF});
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signing).setSignatures(new Signature[]{cert});
        // Puts the certificate into the package info that getInfoKhoa reads.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signing;
        GameHelper.getInfoKhoa();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(cert.toByteArray())) {
            // SHA-256 of the certificate as upper-case hex pairs joined by ':', the form the
            // answer carries after "1#=#".
            hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        assertEquals("MyApp.nativeOnGetKhoa(1#=#" + hex + ")", messages().get(0));

        shadowOf(signing).setSignatures(new Signature[0]);
        GameHelper.getInfoKhoa();
        // With no signatures the answer is "0#=#0".
        assertEquals("MyApp.nativeOnGetKhoa(0#=#0)", messages().get(1));
    }

    @Test
    public void classCheckShiftsNamesBack() {
        StringBuilder shifted = new StringBuilder();
        for (char c : "java.lang.String".toCharArray()) {
            // Each character is lowered by 3, so 'j' becomes 'g'; kTLop still answers true, so it
            // shifts the name back before looking the class up.
            shifted.append((char) (c - 3));
        }
        assertTrue(GameHelper.kTLop(shifted.toString()));
        // A name that is no class after shifting answers false.
        assertFalse(GameHelper.kTLop("no_such_class"));
    }

    @Test
    public void sharingUsesAChooserWithAppName() {
        GameHelper.shareApp();
        GameHelper.shareText("join me");
        messages();
        // Robolectric hands back the last started first.
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", text.getStringExtra(Intent.EXTRA_TEXT));
        Intent app = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                app.getStringExtra(Intent.EXTRA_TEXT));
        // The app link goes out as text with the app name as subject, wrapped in a chooser.
        assertEquals(activity.getString(R.string.app_name), app.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void vibrationSkipsCallsWithin750ms() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        GameHelper.vibrationShort(false);
        // This call comes within 750 ms of the first, so it is skipped and the 120 ms set by
        // vibrationShort(false) stays.
        GameHelper.vibrationShort(true);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        Thread.sleep(800);
        GameHelper.vibrationShort(true);
        // After 800 ms the call goes through, and true gives 65 ms.
        assertEquals(65, shadowOf(vibrator).getMilliseconds());
    }
}
