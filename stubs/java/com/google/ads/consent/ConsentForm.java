// Stand-in for com.google.ads.consent.ConsentForm (Google ads consent SDK), written for this
// project: the form is a plain framework AlertDialog offering personalized and/or non-personalized
// ads, and it reports the choice to the listener (it stores nothing itself).
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * The consent dialog. load() reports onConsentFormLoaded on the main looper; show() opens it.
 * Closing it without a choice (back) reports UNKNOWN.
 */
public class ConsentForm {
    private final Context context;
    private final URL privacyPolicyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyPolicyUrl = builder.privacyPolicyUrl;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /**
     * Always reports loaded and never calls onConsentFormError, unlike the SDK, which first
     * fetches the form over the network and can fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        String message = "Can we use your data to show you ads that suit you? You can change this"
                + " choice later.";
        if (privacyPolicyUrl != null) {
            message += "\n\nPrivacy policy: " + privacyPolicyUrl;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (personalizedOption) {
            builder.setPositiveButton("Personalized ads",
                    (dialog, which) -> reportClosed(ConsentStatus.PERSONALIZED));
        }
        if (nonPersonalizedOption) {
            builder.setNegativeButton("Non-personalized ads",
                    (dialog, which) -> reportClosed(ConsentStatus.NON_PERSONALIZED));
        }
        builder.setOnCancelListener(dialog -> reportClosed(ConsentStatus.UNKNOWN));
        builder.create().show();
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    private void reportClosed(ConsentStatus status) {
        if (listener != null) {
            // userPrefersAdFree is always false here, since no ad-free choice is offered; the SDK
            // passes true when the user picks that choice.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {
        private final Context context;
        private final URL privacyPolicyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedOption = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
