// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads), written
// for this project.
package com.google.android.gms.ads;

/**
 * Callbacks of a full screen ad being shown. Never called here, as no ad is ever loaded.
 */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
