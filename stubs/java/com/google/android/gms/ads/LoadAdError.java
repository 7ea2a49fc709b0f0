// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads), written for this
// project: the error every load reports here (no fill).
package com.google.android.gms.ads;

/**
 * Error of a failed ad load.
 */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
