// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads): shows no ad; loadAd reports onAdLoaded, show reports onAdOpened then onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Marks the ad loaded and calls onAdLoaded before returning, with no network; the library
     * loads asynchronously.
     */
    public void loadAd(AdRequest request) {
        this.loaded = true;
        if (this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        if (!this.loaded) {
            return;
        }
        this.loaded = false;
        if (this.adListener != null) {
            this.adListener.onAdOpened();
            this.adListener.onAdClosed();
        }
    }
}
