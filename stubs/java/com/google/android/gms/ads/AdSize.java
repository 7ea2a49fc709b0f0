// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads), written for this project.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored adaptive banner for the given width in dp; its height is the standard 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The SDK works the height out from the width and the screen; here it is fixed at 50.
        return new AdSize(width, 50);
    }
}
