// Stand-in for the Google Mobile Ads SDK: the callbacks InterstitialAd posts.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
