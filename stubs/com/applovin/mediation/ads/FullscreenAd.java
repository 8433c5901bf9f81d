/*
 * Part of the AppLovin MAX stand-in: a full-screen ad. loadAd brings a plain ad on the main looper;
 * showAd plays it at once: displayed, revenue paid, (rewarded,) hidden.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Never fails here, unlike the real SDK, which can report onAdLoadFailed.
     */
    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(new PlainAd(format, adUnitId, null));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is shown on screen; unlike the real SDK, hidden follows displayed at once rather
     * than when the user closes the ad.
     */
    void show(String placement) {
        if (!ready) {
            return;
        }
        ready = false;
        PlainAd ad = new PlainAd(format, adUnitId, placement);
        handler.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            rewarded(ad);
            listener.onAdHidden(ad);
        });
    }

    void rewarded(PlainAd ad) {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
