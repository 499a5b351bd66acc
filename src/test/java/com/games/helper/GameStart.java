package com.games.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.games.helper.ads.AdsHelper;
import com.games.helper.game.GameHelper;
import com.unity3d.player.UnityPlayer;

import app.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: plays the game's part as it starts, with Robolectric in place of the Unity
 * player, and prints each message that comes back to the game. The README's start command runs
 * it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() {
        // What the Unity player does: it opens its Activity and makes it current.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsHelper.mRequestOpenAd = true;
        AdsHelper.mRequestFull = true;
        AdsHelper.mRequestGift = true;
        AdsHelper.isShowBanner = true;

        GameHelper.registObserver();
        GameHelper.requestInfoIAP("com.pack.chapter.1-com.pack.chapter.2");
        runMainThread();
        GameHelper.purchaseProduct("com.pack.chapter.1");
        runMainThread();
        AdsManager.getInstance().initialize2();
        runMainThread();
        System.out.println("showInterstitial: " + AdsManager.getInstance().showInterstitial());
        runMainThread();
        GameHelper.dailyNotify(0, 20, 3, 1);
        GameHelper.requestLogin();
        runMainThread();
        GameHelper.getIdxShowAds();
        runMainThread();
    }

    // The game's calls and the libraries' answers queue on the main thread: run them.
    private static void runMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
