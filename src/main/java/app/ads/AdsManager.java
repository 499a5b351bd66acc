/*
 * Loads and shows app-open, interstitial, rewarded and banner ads through the AppLovin MAX SDK for
 * the current Unity activity, and hands interstitial and rewarded requests to FallbackAdsManager
 * when the primary ad is not available. initialize2 starts the SDK once. Its callback sets
 * initState to 1, creates each ad whose AdsHelper request flag is on, and then notifies the
 * fallback manager. Interstitial and rewarded load failures retry with a backoff on the main
 * looper, and closing or failing to display an ad reloads it so a fresh one is queued. Show calls
 * check the ready flags and post the SDK call to the UI thread, and paid impressions are reported
 * to Firebase Analytics and AppsFlyer.
 */
package app.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.facebook.ads.AdSettings;
import com.games.helper.ads.AdsHelper;
import com.games.helper.game.GameHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single shared object reached through getInstance; listener callbacks and UI-thread runnables
 * read and write the same plain fields.
 */
public class AdsManager implements MaxAdRevenueListener {

    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static AdsManager instance;
    private MaxInterstitialAd interstitialAd = null;
    private MaxRewardedAd rewardedAd = null;
    private MaxAdView bannerAd = null;
    private MaxAppOpenAd appOpenAd = null;
    // -1: not started, 0: initializing, 1: SDK initialized
    private int initState = -1;
    /**
     * Set by onAdLoaded and cleared by reloadInterstitial; showInterstitial needs this flag and
     * the SDK's own isReady() to both be true.
     */
    private boolean interstitialReady = false;
    private boolean rewardedReady = false;
    private boolean bannerReady = false;
    /**
     * Cleared when a rewarded ad displays and again just before showAd, set by onUserRewarded, and
     * read in onAdHidden to pick outcome code 5 (granted) or 4 (not granted).
     */
    private boolean rewardGranted = false;
    /**
     * Exponents for the retry backoff, raised on each load failure and reset to 0 on a successful
     * load.
     */
    private int interstitialRetries = 0;
    private int rewardedRetries = 0;
    /**
     * Stays -1 until the first load succeeds or fails; after that it is 0 while reloading or after
     * a failure and 1 once loaded. getRewardedStatus exposes it.
     */
    private int rewardedStatus = -1;
    /**
     * Set by the show methods and cleared on hide or display failure, so a second show call
     * returns false while an ad is on screen.
     */
    private boolean interstitialShowing = false;
    private boolean rewardedShowing = false;

    /**
     * Clears the ready flag before loading, so showInterstitial falls through to the fallback
     * until onAdLoaded fires. It dereferences interstitialAd and is only reached from callbacks of
     * that ad.
     */
    private void reloadInterstitial() {
        interstitialReady = false;
        interstitialAd.loadAd();
    }

    private void reloadRewarded() {
        rewardedStatus = 0;
        rewardedReady = false;
        rewardedAd.loadAd();
    }

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void initialize2() {
        // Any state other than -1 returns at once, so repeated calls while initializing or after
        // init do nothing; nothing in this class sets the state back to -1.
        if (initState != -1) {
            return;
        }
        initState = 0;

        // Sets Audience Network data processing options to an empty array before the SDK starts
        // mediation.
        AdSettings.setDataProcessingOptions(new String[]{});

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration
                .builder("YOUR_APPLOVIN_SDK_KEY", UnityPlayer.currentActivity)
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Must be set before the load calls, because each load returns early unless
                // initState is 1.
                initState = 1;
                loadAppOpenAd();
                loadInterstitialAd();
                loadRewardedAd();
                loadBannerAd();
                // The fallback is told only after the primary loads have been requested.
                FallbackAdsManager.getInstance().onPrimaryInitialized();
            }
        });
    }

    /**
     * Creates the app-open ad at most once, after init and only when its request flag is on. It
     * reloads after a hide or a display failure, but a failed load is not retried here.
     */
    public void loadAppOpenAd() {
        if (initState != 1) {
            return;
        }
        if (!AdsHelper.mRequestOpenAd) {
            return;
        }
        if (appOpenAd != null) {
            return;
        }

        this.appOpenAd = new MaxAppOpenAd("YOUR_APP_OPEN_AD_UNIT_ID", UnityPlayer.currentActivity);
        this.appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                appOpenAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                appOpenAd.loadAd();
            }
        });
        appOpenAd.loadAd();
    }

    /**
     * Readiness is checked on the UI thread; if the ad is not ready, nothing is shown and no load
     * is started.
     */
    public void showAppOpenAd() {
        if (appOpenAd == null) {
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (appOpenAd.isReady()) {
                    appOpenAd.showAd();
                }
            }
        });
    }

    public void loadInterstitialAd() {
        if (initState != 1) {
            return;
        }
        if (!AdsHelper.mRequestFull) {
            return;
        }
        if (interstitialAd != null) {
            return;
        }

        interstitialAd = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", UnityPlayer.currentActivity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                interstitialRetries = 0;
                interstitialReady = true;
                GameHelper.LogAFEvent("af_inters_api_called", "", "");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                interstitialRetries++;
                // Exponential backoff, capped at 64 seconds
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetries)));

                // The reload runs on the main looper after the delay. Meanwhile the fallback is
                // told right away on the UI thread, so it can prepare an ad before the retry
                // finishes.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadInterstitial();
                    }
                }, retryDelay);
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FallbackAdsManager.getInstance().onInterstitialLoadFailed();
                    }
                });
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // The game side receives code 2 when the ad displays; both the hide and the
                // display-failure paths send 7.
                AdsHelper.javaOnShowFull(2, 4);
                GameHelper.LogAFEvent("af_inters_displayed", "", "");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // The showing flag is cleared before the reload, so the next showInterstitial can
                // go ahead once a new ad has loaded.
                interstitialShowing = false;
                AdsHelper.javaOnShowFull(7, 4);
                reloadInterstitial();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                interstitialShowing = false;
                AdsHelper.javaOnShowFull(7, 4);
                reloadInterstitial();
            }
        });
        // Revenue is reported through onAdRevenuePaid, which is registered only for the
        // interstitial and rewarded ads.
        interstitialAd.setRevenueListener(this);
        interstitialAd.loadAd();
    }

    public void loadRewardedAd() {
        if (initState != 1) {
            return;
        }
        if (!AdsHelper.mRequestGift) {
            return;
        }
        if (rewardedAd != null) {
            return;
        }

        // The SDK hands back its rewarded instance for this ad unit; the null check above keeps
        // the listener from being attached twice.
        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", UnityPlayer.currentActivity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                rewardedRetries = 0;
                rewardedReady = true;
                rewardedStatus = 1;
                GameHelper.LogAFEvent("af_rewarded_api_called", "", "");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                rewardedStatus = 0;
                rewardedRetries++;
                // Exponential backoff, capped at 64 seconds
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetries)));

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadRewarded();
                    }
                }, retryDelay);

                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FallbackAdsManager.getInstance().onRewardedLoadFailed();
                    }
                });
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                rewardGranted = false;
                AdsHelper.javaOnShowGift(2, 4);
                GameHelper.LogAFEvent("af_rewarded_ad_displayed", "", "");

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // A reward granted before the ad closes reports 5; closing without one reports 4.
                if (!rewardGranted) {
                    AdsHelper.javaOnShowGift(4, 4);
                } else {
                    AdsHelper.javaOnShowGift(5, 4);
                }
                rewardedShowing = false;
                reloadRewarded();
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
                // A display failure always reports 4, whatever rewardGranted holds.
                AdsHelper.javaOnShowGift(4, 4);
                rewardedShowing = false;
                reloadRewarded();
            }
        });
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();
    }

    /**
     * Same guards as the other loads, with isShowBanner as the banner's request flag. The banner
     * sits at the bottom of a RelativeLayout laid over the game's view, hidden until showBanner.
     */
    public void loadBannerAd() {
        if (initState != 1) {
            return;
        }
        if (!AdsHelper.isShowBanner) {
            return;
        }
        if (bannerAd != null) {
            return;
        }

        bannerAd = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", UnityPlayer.currentActivity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                bannerReady = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }
        });
        // Full width and wrapped height, pinned to the parent's bottom. showBanner later changes
        // bottomMargin on these same params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout layout = new RelativeLayout(UnityPlayer.currentActivity);
        layout.addView(bannerAd, params);
        // GONE takes no space and leaves the game view uncovered until showBanner, while the ad
        // still loads in the background.
        bannerAd.setVisibility(View.GONE);
        // The full-screen RelativeLayout is added on top of the existing content, so the banner
        // overlays the Unity view.
        UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bannerAd.loadAd();
    }

    /**
     * Returns the request flag once the banner exists, not the view's actual visibility.
     */
    public boolean isBannerVisible() {
        if (bannerAd == null) {
            return false;
        }
        return AdsHelper.isShowBanner;
    }

    /**
     * Returns true as soon as the show is posted, before showAd runs. If the ad was never created,
     * it posts a load attempt (still subject to loadInterstitialAd's guards) and returns whatever
     * the fallback reports. While an ad is showing it returns false without asking the fallback.
     */
    public boolean showInterstitial() {
        if (interstitialShowing) {
            return false;
        }
        if (interstitialAd != null && interstitialReady && interstitialAd.isReady()) {
            interstitialShowing = true;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    interstitialAd.showAd(UnityPlayer.currentActivity);
                    GameHelper.logFirEventNotParam("af_inters");
                }
            });
            return true;
        } else if (interstitialAd == null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    loadInterstitialAd();
                }
            });
        }

        return FallbackAdsManager.getInstance().showInterstitial();
    }

    public boolean showRewarded() {
        if (rewardedShowing) {
            return false;
        }
        // A ready-looking ad is still handed to the fallback unless both the local flag and the
        // SDK's isReady() agree.
        if (rewardedAd != null && rewardedReady && rewardedAd.isReady()) {
            rewardedShowing = true;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Cleared again just before showing, so a grant from an earlier ad cannot
                    // carry over to this one.
                    rewardGranted = false;
                    rewardedAd.showAd(UnityPlayer.currentActivity);
                    GameHelper.logFirEventNotParam("af_reward");
                }
            });
            return true;
        } else if (rewardedAd == null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    loadRewardedAd();
                }
            });
        }

        // When the primary ad is not ready, the result comes entirely from the fallback.
        return FallbackAdsManager.getInstance().showRewarded();
    }

    public int getRewardedStatus() {
        return rewardedStatus;
    }

    /**
     * Returns false if the banner was never created or has not finished its first load. Otherwise
     * it tells the game "1" before any UI work and returns true.
     */
    public boolean showBanner() {
        if (bannerAd == null) {
            return false;
        }

        if (!bannerReady) {
            return false;
        }

        AdsHelper.javaOnVisibleBanner("1");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Adds 0.5 and rounds. For example, mPositionBanner 10.2 gives round(10.7) = 11,
                // and 10.0 gives round(10.5) = 11.
                int bottomMargin = Math.round(AdsHelper.mPositionBanner + 0.5f);
                // The cast holds because loadBannerAd added the banner to a RelativeLayout with
                // RelativeLayout params.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerAd.getLayoutParams();
                params.bottomMargin = bottomMargin;
                bannerAd.setVisibility(View.VISIBLE);
                // Auto-refresh runs only while the banner is visible; hideBanner stops it again.
                bannerAd.startAutoRefresh();
            }
        });
        return true;
    }

    /**
     * Uses the same existence and loaded checks as showBanner, but does not notify the game side.
     */
    public void hideBanner() {
        if (bannerAd == null) {
            return;
        }
        if (!bannerReady) {
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                bannerAd.setVisibility(View.GONE);
                bannerAd.stopAutoRefresh();
            }
        });
    }

    public void reset() {
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        double revenue = ad.getRevenue();
        GameHelper.mVlRevenue = revenue;
        // Log revenue data to Firebase
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD"); // Currency of the revenue

        // Logged under the "ad_impression" event name with the parameters built above.
        FirebaseAnalytics.getInstance(UnityPlayer.currentActivity).logEvent("ad_impression", params);
        AdsHelper.javaOnRevenueAds(revenue);

        // AppsFlyer ad revenue
        Map<String, String> extraParameters = new HashMap<>();
        extraParameters.put("ad_unit", ad.getAdUnitId());
        extraParameters.put("ad_type", ad.getFormat().getLabel());
        // Currency.getInstance(Locale.US) resolves to USD, which matches the currency string sent
        // to Firebase.
        AppsFlyerAdRevenue.logAdRevenue(
                ad.getNetworkName(),
                MediationNetwork.applovinmax,
                Currency.getInstance(Locale.US),
                revenue,
                extraParameters
        );
    }
}
