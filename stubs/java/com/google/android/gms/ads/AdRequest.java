// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads), written for this project:
// no ad network is asked, so the request carries nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request. ERROR_CODE_NO_FILL (3) is the code every load reports here.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        /**
         * Takes network extras (the non-personalized flag); no network sees them here.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
