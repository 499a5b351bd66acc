/*
 * Robolectric tests that drive AdsManager the way the game does: set AdsHelper flags, call
 * initialize2 and the show methods, then idle the main looper and read what was sent to "MyApp".
 * Setting the system property applovin.nofill to an ad unit makes that unit's loads fail. Setting
 * applovin.unrewarded makes a rewarded display end without a reward, and applovin.revenue sets
 * each impression's revenue. GameHarness clears these properties and every recorded event before
 * each test, and app-open and banner state is read through reflection and the view tree.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.games.helper.GameHarness;
import com.games.helper.ads.AdsHelper;
import com.games.helper.game.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AdsManagerTest extends GameHarness {
    @Test
    public void startLoadsEveryRequestedAd() throws Exception {
        // With all four flags on, initialize2 loads every kind; the interstitial and rewarded
        // loads are seen only as AppsFlyer events logged on a fill.
        requestAll(true);
        start();
        assertTrue(((MaxAppOpenAd) field("appOpenAd")).isReady());
        assertTrue(afEvents().containsAll(Arrays.asList("af_inters_api_called", "af_rewarded_api_called")));
        assertEquals(Boolean.TRUE, field("bannerReady"));
        // Loaded but not asked to show, the banner stays GONE.
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void interstitialTellsShownThenClosed() {
        AdsHelper.mRequestFull = true;
        start();
        assertTrue(ads().showInterstitial());
        // sent idles the looper, so both the display and the close that follow the show have
        // arrived.
        assertEquals(Arrays.asList("2;4", "7;4"), sent("nativeOnShowFull"));
    }

    @Test
    public void rewardedTellsRewardOnlyWhenEarnedDuringThatDisplay() {
        AdsHelper.mRequestGift = true;
        start();
        assertTrue(ads().showRewarded());
        assertEquals(Arrays.asList("2;4", "5;4"), sent("nativeOnShowGift"));
        // From here the primary rewarded unit ends its displays without a reward, so the second
        // show must report 4, proving the earlier reward was not carried over.
        System.setProperty("applovin.unrewarded", "YOUR_REWARDED_AD_UNIT_ID");
        // True again, so a rewarded ad was ready once the first had closed.
        assertTrue(ads().showRewarded());
        assertEquals(Arrays.asList("2;4", "5;4", "2;4", "4;4"), sent("nativeOnShowGift"));
    }

    @Test
    public void appOpenLoadsOnRequestAndReloadsAfterShow() throws Exception {
        // Started with the flag off, so the app-open ad loads only through the explicit
        // loadAppOpenAd below.
        start();
        AdsHelper.mRequestOpenAd = true;
        ads().loadAppOpenAd();
        messages();
        MaxAppOpenAd appOpen = (MaxAppOpenAd) field("appOpenAd");
        assertTrue(appOpen.isReady());
        ads().showAppOpenAd();
        // The show consumes the ad; the reload after it is closed is still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(appOpen.isReady());
        messages();
        assertTrue(appOpen.isReady());
    }

    @Test
    public void bannerShowsAboveItsMarginAndHides() {
        AdsHelper.isShowBanner = true;
        // 10.2 must become a bottom margin of 11, not the truncated 10.
        AdsHelper.mPositionBanner = 10.2f;
        start();
        assertTrue(ads().isBannerVisible());
        assertTrue(ads().showBanner());
        assertEquals(Arrays.asList("1"), sent("nativeOnVisibleBanner"));
        MaxAdView banner = banner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(11, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).bottomMargin);
        ads().hideBanner();
        // hideBanner takes effect only after the main looper runs.
        messages();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void revenueReachesAnalyticsAppsFlyerAndGame() {
        System.setProperty("applovin.revenue", "0.25");
        AdsHelper.mRequestFull = true;
        start();
        ads().showInterstitial();
        // One 0.25 impression must reach four places: the game message, the last Firebase event as
        // ad_impression with that value, the AppsFlyer revenue record at index 3, and
        // GameHelper.mVlRevenue, which the harness reset to 0.
        assertEquals(Arrays.asList("0.25"), sent("nativeOnRevenueAds"));
        Pair<String, Bundle> last = FirebaseAnalytics.events.get(FirebaseAnalytics.events.size() - 1);
        assertEquals("ad_impression", last.first);
        assertEquals(0.25, last.second.getDouble("value"), 0);
        assertEquals(0.25, (Double) AppsFlyerAdRevenue.revenues.get(0)[3], 0);
        assertEquals(0.25, GameHelper.mVlRevenue, 0);
    }

    @Test
    public void nothingLoadsBeforeInitWithoutItsFlagOrOnASecondInit() throws Exception {
        requestAll(true);
        // Load calls before initialize2 load nothing, even with every flag on.
        ads().loadAppOpenAd();
        ads().loadInterstitialAd();
        ads().loadRewardedAd();
        ads().loadBannerAd();
        messages();
        assertNothingLoaded();
        requestAll(false);
        // A first init with every flag off loads nothing.
        start();
        assertNothingLoaded();
        requestAll(true);
        // The test expects a second init to load nothing as well, even with the flags now on.
        start();
        assertNothingLoaded();
    }

    @Test
    public void failedLoadRetriesAfterTwoThenFourSeconds() {
        System.setProperty("applovin.nofill", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdsHelper.mRequestFull = true;
        start();
        // Timeline: the load at start fails, the retry at 2000 ms fails too because nofill is
        // still set, and the next retry falls due 4000 ms later, at 6000 ms.
        idleFor(2000);
        // Only a load that fills shows in the events, so only the second retry may fill.
        System.clearProperty("applovin.nofill");
        // At 5999 ms the second retry has not yet run; one more millisecond runs it and it fills.
        idleFor(3999);
        assertFalse(afEvents().contains("af_inters_api_called"));
        idleFor(1);
        assertTrue(afEvents().contains("af_inters_api_called"));
    }

    @Test
    public void failedLoadLetsFallbackServeTheShow() {
        System.setProperty("applovin.nofill", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdsHelper.mRequestFull = true;
        start();
        // The primary unit never fills, so this true and the messages below come from the fallback
        // interstitial.
        assertTrue(ads().showInterstitial());
        assertEquals(Arrays.asList("2;4", "7;4"), sent("nativeOnShowFull"));
        // The first revenue record's map carries the fallback ad unit.
        assertEquals("YOUR_FALLBACK_INTERSTITIAL_AD_UNIT_ID",
                ((Map<?, ?>) AppsFlyerAdRevenue.revenues.get(0)[4]).get("ad_unit"));
    }

    @Test
    public void showWhileOneIsOnScreenIsRefused() {
        AdsHelper.mRequestFull = true;
        start();
        assertTrue(ads().showInterstitial());
        // Refused while the first ad is still on screen, because its close is queued and has not
        // yet run.
        assertFalse(ads().showInterstitial());
        messages();
        // After the queued close and the reload have run, a show is accepted again.
        assertTrue(ads().showInterstitial());
    }

    @Test
    public void rewardedStatusFollowsTheLoad() {
        System.setProperty("applovin.nofill", "YOUR_REWARDED_AD_UNIT_ID");
        AdsHelper.mRequestGift = true;
        // -1 before any load, 0 after the failed load at start, and 1 once the 2000 ms retry
        // fills.
        assertEquals(-1, ads().getRewardedStatus());
        start();
        assertEquals(0, ads().getRewardedStatus());
        System.clearProperty("applovin.nofill");
        idleFor(2000);
        assertEquals(1, ads().getRewardedStatus());
    }

    // Through getInstance each time, as the game calls it: the harness replaces the singleton.
    private static AdsManager ads() {
        return AdsManager.getInstance();
    }

    private static void requestAll(boolean on) {
        AdsHelper.mRequestOpenAd = AdsHelper.mRequestFull = AdsHelper.mRequestGift = AdsHelper.isShowBanner = on;
    }

    /**
     * Advances the main looper clock and runs each task that falls due, which is what drives the
     * retry timers.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void start() {
        // Idling afterwards lets the callbacks posted by the init and the loads run.
        ads().initialize2();
        messages();
    }

    private void assertNothingLoaded() throws Exception {
        assertNull(field("appOpenAd"));
        assertTrue(afEvents().isEmpty());
        assertEquals(-1, ads().getRewardedStatus());
        assertNull(banner());
    }

    // App-open and banner loads tell the game nothing: only their state shows them.
    private Object field(String name) throws Exception {
        Field field = AdsManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ads());
    }

    private MaxAdView banner() {
        // Null when no banner view was ever added under the content view.
        return find(activity.findViewById(android.R.id.content));
    }

    private static MaxAdView find(View view) {
        // Searches depth-first; the loop stops at the first MaxAdView found.
        MaxAdView found = view instanceof MaxAdView ? (MaxAdView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static List<String> afEvents() {
        // Idles first so that queued load callbacks have logged their events.
        messages();
        List<String> names = new ArrayList<>();
        for (Pair<String, Map<String, Object>> event : AppsFlyerLib.events) {
            names.add(event.first);
        }
        return names;
    }

    private static List<String> sent(String method) {
        String prefix = "MyApp." + method + "(";
        List<String> texts = new ArrayList<>();
        for (String message : messages()) {
            if (message.startsWith(prefix)) {
                // Each record reads "MyApp.method(text)"; for "MyApp.nativeOnShowFull(2;4)" this
                // keeps "2;4".
                texts.add(message.substring(prefix.length(), message.length() - 1));
            }
        }
        return texts;
    }
}
