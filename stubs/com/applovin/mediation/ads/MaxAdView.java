/*
 * Stand-in for AppLovin MAX's banner view: a plain View that fills or fails its load as
 * MaxFullscreenAd does, and shows nothing.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private final MaxFullscreenAd.Served ad;
    private MaxAdViewAdListener listener;
    /** Whether the banner refreshes itself, as startAutoRefresh and stopAutoRefresh leave it. */
    public boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new MaxFullscreenAd.Served(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxFullscreenAd.load(ad, new Runnable() {
            @Override
            public void run() {
            }
        }, listener);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }
}
