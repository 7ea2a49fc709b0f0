// Stand-in for com.google.ads.consent.ConsentStatus (Google ads consent SDK), written for this
// project.
package com.google.ads.consent;

/**
 * The user's ad consent.
 */
public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
