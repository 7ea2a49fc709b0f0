// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads),
// written for this project.
package com.google.android.gms.ads.initialization;

/**
 * The status handed to OnInitializationCompleteListener; the app reads nothing from it.
 */
public interface InitializationStatus {
}
