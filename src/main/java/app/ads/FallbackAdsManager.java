/*
 * Keeps one backup interstitial and one backup rewarded ad. Each is built on the first failure
 * report after onPrimaryInitialized and reused for every later load. The loading and ready checks
 * allow at most one load per kind and keep a filled ad until it is shown. Nothing here reloads
 * after a show, so the next load waits for the next failure report. The show methods say whether a
 * show was queued, the listeners turn display, close, failure and reward events into AdsHelper
 * messages, and revenue from both units goes to the AdsManager singleton.
 */
package app.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.games.helper.ads.AdsHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Serves an interstitial and a rewarded ad from backup MAX ad units when AdsManager's own cannot be
 * shown. It loads only after AdsManager reports a failed load of that kind, and tells the game what
 * AdsManager's listeners tell it.
 */
public class FallbackAdsManager {

    private static FallbackAdsManager instance;
    private MaxInterstitialAd interstitialAd = null;
    private MaxRewardedAd rewardedAd = null;
    /**
     * Set by onPrimaryInitialized and never cleared here; until then both failure reports return
     * at once.
     */
    private boolean initialized = false;
    /**
     * True from loadAd until a load callback fires, so failure reports that arrive during a load
     * are dropped.
     */
    private boolean interstitialLoading = false;
    private boolean rewardedLoading = false;
    /**
     * Records onUserRewarded for the current display only and is read when the rewarded ad is
     * hidden.
     */
    private boolean rewardGranted = false;

    public static FallbackAdsManager getInstance() {
        if (instance == null) {
            instance = new FallbackAdsManager();
        }
        return instance;
    }

    /**
     * Called from AdsManager's init callback: nothing loads before it.
     */
    public void onPrimaryInitialized() {
        initialized = true;
    }

    /**
     * Starts a load of the fallback interstitial, unless one is already loaded or loading.
     */
    public void onInterstitialLoadFailed() {
        // Also returns while a loaded ad is waiting, so a ready backup is never replaced by a new
        // load.
        if (!initialized || interstitialLoading || (interstitialAd != null && interstitialAd.isReady())) {
            return;
        }
        // The ad and its listener are built once; later reports reuse them and only call loadAd
        // again.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd("YOUR_FALLBACK_INTERSTITIAL_AD_UNIT_ID", UnityPlayer.currentActivity);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    // Clearing the flag on either outcome lets the next failure report start a
                    // load if no ad is ready.
                    interstitialLoading = false;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    // The next failure of the primary ad starts another try.
                    interstitialLoading = false;
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    // Every message this class sends has 4 as its second field. Hide and display
                    // failure both send 7, so the game gets a closing message whether or not the
                    // ad appeared.
                    AdsHelper.javaOnShowFull(2, 4);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    AdsHelper.javaOnShowFull(7, 4);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                    AdsHelper.javaOnShowFull(7, 4);
                }
            });
            // Revenue from the backup unit takes the same reporting path as AdsManager's own
            // units.
            interstitialAd.setRevenueListener(AdsManager.getInstance());
        }
        // Set before loadAd, so a report that arrives mid-load stops at the guard.
        interstitialLoading = true;
        interstitialAd.loadAd();
    }

    /**
     * Same as onInterstitialLoadFailed, for the rewarded ad.
     */
    public void onRewardedLoadFailed() {
        if (!initialized || rewardedLoading || (rewardedAd != null && rewardedAd.isReady())) {
            return;
        }
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance("YOUR_FALLBACK_REWARDED_AD_UNIT_ID", UnityPlayer.currentActivity);
            rewardedAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    rewardedLoading = false;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    rewardedLoading = false;
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    // Reset on each display so that a reward from an earlier display cannot turn
                    // this close into 5.
                    rewardGranted = false;
                    AdsHelper.javaOnShowGift(2, 4);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    // Displayed, rewarded, then hidden gives "2;4" and then "5;4"; displayed and
                    // hidden with no onUserRewarded gives "2;4" and then "4;4".
                    AdsHelper.javaOnShowGift(rewardGranted ? 5 : 4, 4);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                }

                @Override
                public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                    rewardGranted = true;
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                    // A failed display sends 4 with no 2 before it.
                    AdsHelper.javaOnShowGift(4, 4);
                }
            });
            rewardedAd.setRevenueListener(AdsManager.getInstance());
        }
        rewardedLoading = true;
        rewardedAd.loadAd();
    }

    /**
     * Shows the fallback interstitial when one is loaded; false when there is none.
     */
    public boolean showInterstitial() {
        // Readiness is checked on the calling thread, while the show itself is posted to the UI
        // thread.
        if (interstitialAd == null || !interstitialAd.isReady()) {
            return false;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                interstitialAd.showAd(UnityPlayer.currentActivity);
            }
        });
        // True means a show was queued, not that it was displayed; the outcome arrives through the
        // listener.
        return true;
    }

    /**
     * Same contract as showInterstitial, for the rewarded ad.
     */
    public boolean showRewarded() {
        if (rewardedAd == null || !rewardedAd.isReady()) {
            return false;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                rewardedAd.showAd(UnityPlayer.currentActivity);
            }
        });
        return true;
    }
}
