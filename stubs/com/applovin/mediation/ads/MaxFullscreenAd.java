/*
 * Part of the AppLovin MAX stand-in: what its full-screen ads share, in place of the ad server.
 * A load fills unless the ad unit is named in the system property "applovin.nofill" (a comma list),
 * then it fails. A shown ad calls displayed, revenue paid (the revenue is the system property
 * "applovin.revenue", default 0), rewarded (rewarded ads, unless the unit is named in
 * "applovin.unrewarded": the player closed it early), then hidden. Callbacks come on the main
 * looper.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.Arrays;

abstract class MaxFullscreenAd {
    private final Served ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready = false;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        ad = new Served(adUnitId, format);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        load(ad, new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, listener);
    }

    void show() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAdDisplayFailed(ad, new MaxError() {
                    });
                    return;
                }
                ready = false;
                listener.onAdDisplayed(ad);
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
                if (listener instanceof MaxRewardedAdListener && !named("applovin.unrewarded", ad.adUnitId)) {
                    ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                    });
                }
                listener.onAdHidden(ad);
            }
        });
    }

    /** Fills or fails the load of one ad; shared with the banner. */
    static void load(final Served ad, final Runnable onFill, final MaxAdListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (named("applovin.nofill", ad.adUnitId)) {
                    listener.onAdLoadFailed(ad.adUnitId, new MaxError() {
                    });
                } else {
                    onFill.run();
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    private static boolean named(String property, String adUnitId) {
        return Arrays.asList(System.getProperty(property, "").split(",")).contains(adUnitId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The ad the stand-in serves. */
    static final class Served implements MaxAd {
        final String adUnitId;
        private final MaxAdFormat format;

        Served(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override
        public double getRevenue() {
            return Double.parseDouble(System.getProperty("applovin.revenue", "0"));
        }

        @Override
        public String getNetworkName() {
            return "AppLovin";
        }

        @Override
        public MaxAdFormat getFormat() {
            return format;
        }

        @Override
        public String getAdUnitId() {
            return adUnitId;
        }
    }
}
