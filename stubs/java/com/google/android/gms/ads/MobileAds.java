// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads), written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * SDK entry point: initialization completes at once (reported later on the main looper).
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                // An empty status, while the SDK's carries a status map for each adapter.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    /**
     * Takes the request configuration (test device ids); no ad is requested from anywhere here.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
