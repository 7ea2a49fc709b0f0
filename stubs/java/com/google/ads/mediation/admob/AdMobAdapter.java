// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads), written for this
// project: only its class is used, as the key of an ad request's network extras.
package com.google.ads.mediation.admob;

/**
 * The AdMob network adapter; the app names its class when it adds the non-personalized extras.
 */
public class AdMobAdapter {
}
