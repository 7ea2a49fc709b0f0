// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads), written for this project.
package com.google.android.gms.ads;

/**
 * An ad error: a code and a message.
 */
public class AdError {
    private final int code;
    private final String message;

    /**
     * There is no domain here, unlike the SDK's AdError, whose constructor also takes one.
     */
    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
