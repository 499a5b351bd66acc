package com.games.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.b_2;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.games.helper.ads.AdsHelper;
import com.games.helper.billing.BillingHelper;
import com.games.helper.fir.FIRHelper;
import com.games.helper.game.GGHelper;
import com.games.helper.game.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.unity3d.player.UnityPlayer;

import app.ads.AdsManager;
import app.ads.FallbackAdsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the Unity player does before the game calls in: it opens an Activity and makes it current.
 * Robolectric keeps one class loader for all tests, so the singletons and the stand-ins' records
 * start again before each, and the stand-ins' settings (system properties) go back to their defaults.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected Activity activity;

    @Before
    public void startPlayer() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        for (Class<?> type : new Class<?>[]{AdsManager.class, FallbackAdsManager.class, FIRHelper.class, GGHelper.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BillingHelper.mInstance = null;
        AdsHelper.mRequestOpenAd = AdsHelper.mRequestFull = AdsHelper.mRequestGift = AdsHelper.isShowBanner = false;
        AdsHelper.mPositionBanner = 0;
        GameHelper.mVlRevenue = 0;
        UnityPlayer.messages.clear();
        FirebaseAnalytics.events.clear();
        FirebaseAnalytics.userProperties.clear();
        FirebaseCrashlytics.customKeys.clear();
        AppsFlyerLib.events.clear();
        AppsFlyerAdRevenue.revenues.clear();
        b_2.owned.clear();
        for (String setting : new String[]{"applovin.nofill", "applovin.unrewarded", "applovin.revenue",
                "billing.setup", "billing.catalogue", "firebase.remoteconfig"}) {
            System.clearProperty(setting);
        }
    }

    /** Runs what waits on the main thread, then gives every message the game has had. */
    protected static List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.messages;
    }
}
