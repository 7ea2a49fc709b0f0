// Stand-in for com.google.ads.consent.ConsentInfoUpdateListener (Google ads consent SDK), written
// for this project.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
