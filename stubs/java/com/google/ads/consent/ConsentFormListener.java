// Stand-in for com.google.ads.consent.ConsentFormListener (Google ads consent SDK), written for
// this project.
package com.google.ads.consent;

/**
 * Callbacks of a ConsentForm.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
