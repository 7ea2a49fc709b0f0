// Stand-in for com.google.ads.consent.ConsentInformation (Google ads consent SDK), written for this
// project: keeps the status in SharedPreferences and reports it on update; the location is
// unknown here, so it may be in the EEA.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The stored consent status (UNKNOWN until one is set). Each instance reads and writes the same
 * preferences, so getInstance needs no cached singleton.
 */
public class ConsentInformation {
    private static final String PREFS_NAME = "consent_stub";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        preferences = (appContext != null ? appContext : context)
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Reports the stored status to the listener asynchronously on the main looper.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // publisherIds is ignored and onFailedToUpdateConsentInfo is never called, unlike the SDK,
        // which asks Google's servers for the status and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    /**
     * Always true: the location is not known here.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        String name = preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name());
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return ConsentStatus.UNKNOWN;
        }
    }
}
