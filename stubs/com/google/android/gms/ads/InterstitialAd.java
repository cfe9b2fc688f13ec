// Stand-in for the Google Mobile Ads SDK. No ad server exists here: loadAd marks the ad loaded and
// posts onAdLoaded, show() unloads it and posts onAdClosed. Both are posted to the main thread, as
// the real service answers asynchronously, so a listener set after the call still hears them.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        mainThread.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /**
     * Posts onAdClosed even when no ad is loaded, where the SDK shows nothing and calls no
     * listener.
     */
    public void show() {
        loaded = false;
        mainThread.post(() -> {
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
