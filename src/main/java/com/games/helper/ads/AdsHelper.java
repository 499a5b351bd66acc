package com.games.helper.ads;

import com.unity3d.player.UnityPlayer;

/**
 * The ads side of the bridge to the game. The game sets the request flags and the banner position;
 * AdsManager and FallbackAdsManager report back through the javaOn* methods, each sending one
 * message to the Unity object "MyApp" with its fields joined by ";".
 */
public class AdsHelper {
    // Each load in AdsManager is skipped until the game sets its flag.
    public static boolean mRequestOpenAd = false;
    public static boolean mRequestFull = false;
    public static boolean mRequestGift = false;
    public static boolean isShowBanner = false;
    // The banner's bottom margin in pixels.
    public static float mPositionBanner = 0;

    // state 2: shown, 7: closed or failed to show.
    public static void javaOnShowFull(int state, int type) {
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnShowFull", state + ";" + type);
    }

    // state 2: shown, 5: closed with the reward, 4: closed without it or failed to show.
    public static void javaOnShowGift(int state, int type) {
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnShowGift", state + ";" + type);
    }

    public static void javaOnVisibleBanner(String s) {
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnVisibleBanner", s);
    }

    public static void javaOnRevenueAds(double revenue) {
        UnityPlayer.UnitySendMessage("MyApp", "nativeOnRevenueAds", String.valueOf(revenue));
    }
}
