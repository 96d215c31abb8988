/*
 * Wraps three ad sources in one object: a single AdMob interstitial with a retry-after-failure
 * flag, one AdMob banner placed in a caller's LinearLayout, and a StartApp ad. The interstitial
 * reference also serves as its state. Non-null means a request is in flight or an ad is ready, and
 * null means a new load may start. Callers load with loadInterstitial, check isInterstitialLoaded
 * or call showInterstitial, and after a failure call reloadIfPending. showBanner must run before
 * controlBanner does anything, and initStartApp must run before loadStartApp.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public final class AdManager {
    protected InterstitialAd interstitialAd;
    private AdView bannerView;
    /**
     * One-shot: it fires on the next interstitial close and is then cleared, so it must be set
     * again before each show that needs a callback.
     */
    private AdClosedListener listener;
    private StartAppAd startAppAd;
    /**
     * Set only when a load fails and cleared when a new load starts; reloadIfPending reads it.
     */
    private boolean retryPending = false;
    private boolean debugLogging = true;

    public final void setListener(AdClosedListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only while it is still the given one, so a screen that closes does not
     * drop the listener of the screen that replaced it.
     */
    public final void clearListener(AdClosedListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public final void loadInterstitial(Context context, String adUnitId) {
        // This guard makes repeated calls do nothing while an ad is loading or loaded, so at most
        // one interstitial request is outstanding.
        if (this.interstitialAd == null) {
            this.retryPending = false;
            this.interstitialAd = new InterstitialAd(context);
            this.interstitialAd.setAdUnitId(adUnitId);
            // Registers one fixed test device and the emulator so those receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("971CBE19F030FE67C8EFFFB324F4D942")
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();

            final InterstitialAd ad = this.interstitialAd;
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    logDebug(" onAdLoaded");
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    logDebug(" onAdFailedToLoad");
                    // Dropping the reference lets the next loadInterstitial build a fresh
                    // InterstitialAd instead of being stopped by the null guard.
                    AdManager.this.interstitialAd = null;
                    AdManager.this.retryPending = true;
                }

                @Override
                public final void onAdClosed() {
                    // The listener is notified and then cleared, so a later close does not notify
                    // it again.
                    if (AdManager.this.listener != null) {
                        AdManager.this.listener.onClosed();
                        AdManager.this.listener = null;
                    }
                    logDebug(" onAdClosed");
                    super.onAdClosed();
                    // Only this ad is dropped; a newer one loaded while it was on screen stays.
                    if (AdManager.this.interstitialAd == ad) {
                        AdManager.this.interstitialAd = null;
                    }
                }

                @Override
                public final void onAdOpened() {
                    logDebug(" onAdOpened");
                    super.onAdOpened();
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            this.interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing unless the last load failed, so a loaded or loading ad is kept as it is.
     */
    public final void reloadIfPending(Context context, String adUnitId) {
        if (this.retryPending) {
            loadInterstitial(context, adUnitId);
        }
    }

    private void logDebug(String message) {
        if (this.debugLogging) {
            Log.i("ad", message);
        }
    }

    public final void showInterstitial() {
        try {
            // Nothing is shown if the ad has not finished loading, and the reference is kept so
            // that load can still complete.
            if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
                // Cleared right after show so the next loadInterstitial can request a new ad; on
                // any exception the reference is also dropped for the same reason.
                this.interstitialAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.interstitialAd = null;
        }
    }

    public final boolean isInterstitialLoaded() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    /**
     * Each call adds a new AdView to the layout, and the field keeps only the newest one, so
     * controlBanner acts on that one alone.
     */
    public final void showBanner(Context context, String adUnitId, LinearLayout layout) {
        this.bannerView = new AdView(context);
        this.bannerView.setAdUnitId(adUnitId);
        this.bannerView.setAdSize(AdSize.BANNER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(this.bannerView, params);
        this.bannerView.loadAd(new AdRequest.Builder()
                .addTestDevice("971CBE19F030FE67C8EFFFB324F4D942")
                .build());
    }

    /**
     * 1 pauses, 2 resumes, and 3 destroys the banner and also drops the interstitial; other
     * values, and any call before showBanner, do nothing.
     */
    public final void controlBanner(int action) {
        if (this.bannerView != null) {
            switch (action) {
                case 1:
                    this.bannerView.pause();
                    break;
                case 2:
                    this.bannerView.resume();
                    break;
                case 3:
                    this.bannerView.destroy();
                    this.bannerView = null;
                    this.interstitialAd = null;
                    break;
            }
        }
    }

    public final void initStartApp(Context context, String devId, String appId) {
        StartAppSDK.init(context, devId, appId, true);
        this.startAppAd = new StartAppAd(context);
    }

    /**
     * Requires initStartApp first, because startAppAd is only created there.
     */
    public final void loadStartApp() {
        this.startAppAd.loadAd();
    }

    public final void showStartApp() {
        if (this.startAppAd != null) {
            this.startAppAd.showAd();
        }
    }

    public interface AdClosedListener {
        void onClosed();
    }
}
