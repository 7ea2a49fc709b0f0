// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads), written for this project.
package com.google.android.gms.ads;

/**
 * Callbacks of a banner or native ad load. Here only onAdFailedToLoad is ever called.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
