/*
 * Runs the app's home screen. It asks the consent SDK for the ad consent status, shows or hides an
 * optional web-link section from Firebase Remote Config, wires row clicks to the editor, saved
 * work, sharing, rating and policy screens, and initializes Mobile Ads. Interstitials pass through
 * shared fields: preloadInterstitialAd starts a load and sets adLoadPending, launchWithAd stores
 * the next Intent with its request code and finish flag, and launchPendingIntent consumes them.
 * That happens either directly or from the ad's dismiss, show-failure or load-failure callback.
 * Back press opens ExitActivity for a result that may close this screen.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.fenveno.dualphotoeditor.util.PreferenceStore;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import common.AppUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AgreementActivity extends AppCompatActivity {
    NetworkChecker connectionChecker = null;
    private InterstitialAd interstitialAd;
    private Context context;
    private ConsentForm consentForm;
    LinearLayout gamezopLayout;
    String gamezopUrl;
    String interstitialAdUnitId;
    FirebaseRemoteConfig remoteConfig;
    private final String displayGamezopKey = "display_gamezop";
    private final String gamezopUrlKey = "gamezop_url";
    /**
     * pendingIntent, pendingRequestCode and pendingFinish hand the next navigation from
     * launchWithAd to launchPendingIntent; a request code above zero means the intent is started
     * for a result.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Set true once a load has been started, not when it completes; launchWithAd uses it to decide
     * whether to wait for an ad.
     */
    Boolean adLoadPending = false;
    /**
     * Appended to the ad unit resource string before AppUtil.decode turns the combination into the
     * unit id.
     */
    String adKeySuffix = "AgreementActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The consent request answers asynchronously through its listener, so it can start before
        // the layout exists.
        requestConsentInfo();

        connectionChecker = new NetworkChecker(AgreementActivity.this);

        setContentView(R.layout.activity_agreement);

        // Stored before setupViews and before any AdLoadingTask, both of which build UI objects
        // from it.
        context = this;

        // Must be looked up before loadRemoteConfig, which sets its visibility right away.
        gamezopLayout = findViewById(R.id.llGamezop);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // 43200 seconds is twelve hours between fetches; the XML resource defaults apply until
        // fetched values are activated.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        loadRemoteConfig();

        setupViews();
    }

    private void openPlayStore() {
        try {
            // Opens this app's store listing, addressed by package name, in whatever handles the
            // web URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException activityNotFoundException) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void initMobileAds() {
        // The completion listener is empty, so nothing here waits for initialization before ads
        // are requested.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Requests from the listed device IDs, one literal and one from resources, receive test
        // ads under the Mobile Ads request configuration.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add(getResources().getString(R.string.a_TestDeviceID));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String googleAdsPublisherId = getResources().getString(R.string.a_PublisherID);
        String[] publisherIds = {googleAdsPublisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // An UNKNOWN status inside the EEA or at an unknown location asks the user through
                // the form; outside it, personalized ads are assumed.
                switch (consentStatus) {
                    case PERSONALIZED:
                        setPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        setNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            setPersonalizedAds();
                        }
                        break;
                    default:
                        break;
                }
            }

            // On failure nothing is stored, so Global.nonPersonalizedAds keeps whatever value it
            // had.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    private void loadRemoteConfig() {
        // Applies the already active values or the defaults at once, so the section has a
        // visibility before the fetch finishes.
        boolean displayGamezop = remoteConfig.getBoolean(displayGamezopKey);
        gamezopUrl = remoteConfig.getString(gamezopUrlKey);
        if (displayGamezop) {
            gamezopLayout.setVisibility(View.VISIBLE);
        } else {
            gamezopLayout.setVisibility(View.GONE);
        }

        remoteConfig.fetch(43200) // 12 hours
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // After a failed fetch the same active values are read again, so the
                        // screen stays as it was set above.
                        if (task.isSuccessful()) {
                            remoteConfig.activate();
                        }

                        boolean displayGamezop = remoteConfig.getBoolean(displayGamezopKey);
                        gamezopUrl = remoteConfig.getString(gamezopUrlKey);
                        if (displayGamezop) {
                            gamezopLayout.setVisibility(View.VISIBLE);
                        } else {
                            gamezopLayout.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void setupViews() {
        AppUtil.init();

        // Notification channels exist only from API 26; the channel's id and visible name come
        // from the same string resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getResources().getString(R.string.default_notification_channel_id),
                    getResources().getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        findViewById(R.id.llRateApp).setOnClickListener(this::onRateAppClicked);
        findViewById(R.id.btnGamezop).setOnClickListener(this::onGamezopClicked);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fadein);
        LinearLayout photoEditorLayout = findViewById(R.id.llPhotoEditor);
        LinearLayout myWorkLayout = findViewById(R.id.llMyWork);

        photoEditorLayout.setAnimation(animation);
        myWorkLayout.setAnimation(animation);

        photoEditorLayout.setOnClickListener(this::onPhotoEditorClicked);
        findViewById(R.id.llPrivacyPolicy).setOnClickListener(this::onPrivacyPolicyClicked);
        myWorkLayout.setOnClickListener(this::onMyWorkClicked);
        findViewById(R.id.llShare).setOnClickListener(this::onShareClicked);

        // The consent row is offered only where the consent SDK reports an EEA or unknown
        // location, which matches when requestConsentInfo may show the form.
        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            findViewById(R.id.llGDPRPolicy).setVisibility(View.VISIBLE);
            findViewById(R.id.llGDPRPolicy).setOnClickListener(this::onGdprPolicyClicked);
        } else {
            findViewById(R.id.llGDPRPolicy).setVisibility(View.GONE);
        }

        // Runs last, after every click handler is attached.
        initMobileAds();
    }

    private void onRateAppClicked(View view) {
        openPlayStore();
    }

    private void onGamezopClicked(View view) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        builder.setStartAnimations(this, R.anim.slide_up, R.anim.slide_bottom);
        builder.setExitAnimations(this, R.anim.slide_up, R.anim.slide_bottom);
        CustomTabsIntent tabIntent = builder.build();
        // Pins the tab to the named browser package instead of letting the system choose one.
        tabIntent.intent.setPackage("com.android.chrome");
        tabIntent.launchUrl(this, Uri.parse(gamezopUrl));
    }

    private void onPhotoEditorClicked(View view) {
        // Starts loading an interstitial for later launchWithAd calls; the editor itself opens
        // without an ad.
        if (connectionChecker.isConnected()) {
            if (Global.adConfig != null) {
                preloadInterstitialAd();
            }
        }

        // Records the "status" preference the first time the editor is opened.
        if (!PreferenceStore.getBoolean("status", false, context)) {
            PreferenceStore.setFlag("status", context);
        }

        Intent i = new Intent(AgreementActivity.this, CategoryActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onPrivacyPolicyClicked(View view) {
        showPrivacyPolicy();
    }

    private void onMyWorkClicked(View view) {
        Intent i = new Intent(AgreementActivity.this, ViewFilesActivity.class);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onShareClicked(View view) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/*");
        share.putExtra(Intent.EXTRA_TEXT, buildShareText());
        try {
            // onActivityResult does not handle request code 11, so the chooser's result is
            // ignored.
            startActivityForResult(Intent.createChooser(share, "Share Via"), 11);
        } catch (ActivityNotFoundException ex) {
            MessageUtil.showMessage(this, getResources().getString(R.string.msg_error));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGdprPolicyClicked(View view) {
        loadConsentForm();
    }

    private void loadConsentForm() {
        // If the URL constructor throws, the error is printed and reported to Crashlytics, and the
        // form is built with a null URL.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        consentForm = new ConsentForm.Builder(AgreementActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form loads asynchronously and is shown only when loading completes.
                        showConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // When the user prefers ad-free, no status is stored; an UNKNOWN result is
                        // treated as non-personalized.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    setNonPersonalizedAds();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        consentForm.load();
    }


    private String buildShareText() {
        // The message is the share text, a blank line, and then the share link from
        // Global.adConfig if one is set, otherwise the store listing for this package name.
        String shareMessage = "";
        if (Global.adConfig != null) {
            String shareLink = Global.adConfig.getShareLink();
            if (shareLink != null) {
                shareMessage = getResources().getString(R.string.msg_share_app)
                        + " \n\n " + shareLink;
            } else {
                shareMessage = getResources().getString(R.string.msg_share_app)
                        + " \n\n  https://play.google.com/store/apps/details?id=" + getPackageName();
            }
        } else {
            shareMessage = getResources().getString(R.string.msg_share_app)
                    + " \n\n  https://play.google.com/store/apps/details?id=" + getPackageName();
        }

        return shareMessage;
    }

    private void showConsentForm() {
        // Skips showing when the form was never built or the activity is finishing, since the form
        // may finish loading after the screen closes.
        if (consentForm != null && !isFinishing()) {
            consentForm.show();
        }
    }

    private void setNonPersonalizedAds() {
        // Stores the choice both with the consent SDK and in Global.nonPersonalizedAds, which
        // loadInterstitialAd reads to add the non-personalized extras.
        ConsentInformation.getInstance(AgreementActivity.this)
                .setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Global.nonPersonalizedAds = true;
    }

    private void setPersonalizedAds() {
        ConsentInformation.getInstance(AgreementActivity.this)
                .setConsentStatus(ConsentStatus.PERSONALIZED);
        Global.nonPersonalizedAds = false;
    }

    private void showPrivacyPolicy() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.privacy_policy, null);

        TextView txtHTML = dialogView.findViewById(R.id.txtHTML);
        String html = getResources().getString(R.string.licesense_one);
        // LinkMovementMethod makes links in the HTML resource clickable inside the dialog.
        txtHTML.setText(Html.fromHtml(html));
        txtHTML.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Policy & License");
        alertDialog.setView(dialogView);
        alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    public void showInterstitialOrProceed() {
        // Requires Global.adConfig to be set. A loaded ad is shown and its callbacks later call
        // launchPendingIntent; otherwise the pending navigation runs now.
        if (Global.adConfig.isAdsEnabled() && Global.adConfig.isInterstitialEnabled()) {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                launchPendingIntent();
            }
        } else {
            launchPendingIntent();
        }
    }

    public void launchPendingIntent() {
        if (pendingIntent != null) {
            // A request code above zero starts the intent for a result and clears the intent and
            // the code.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (pendingFinish) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                // A plain start clears the pending fields and preloads another interstitial,
                // because a shown ad was cleared in its show callback.
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    preloadInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (pendingFinish) {
            finish();
        }
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = null;

        // The extras bundle from Global makes AdMob serve non-personalized ads when the stored
        // consent says so.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                    .build();

        } else {
            adRequest = new AdRequest.Builder().build();
        }

        // interstitialAdUnitId is set by preloadInterstitialAd, the only caller of this method in
        // the class.
        InterstitialAd.load(this, interstitialAdUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        launchPendingIntent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Clearing the reference on show keeps the same ad from
                                        // being shown twice.
                                        interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                        // A failure to show runs the pending navigation just as a
                                        // dismissal does.
                                        launchPendingIntent();
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A load failure also releases the pending navigation; when nothing is
                        // pending, launchPendingIntent does nothing.
                        interstitialAd = null;
                        launchPendingIntent();
                    }
                });
    }

    public void preloadInterstitialAd() {
        // Requires Global.adConfig to be set. Both ads and interstitials must be enabled, or no
        // load starts and adLoadPending keeps its value.
        if (Global.adConfig.isAdsEnabled() && Global.adConfig.isInterstitialEnabled()) {
            String interstitialId = getResources().getString(R.string.admob_inter) + adKeySuffix;
            interstitialAdUnitId = AppUtil.decode(interstitialId);

            // An empty decoded id skips loading and leaves adLoadPending false, so launchWithAd
            // then navigates without waiting.
            if (!AppUtil.isEmpty(interstitialAdUnitId)) {
                loadInterstitialAd();
                adLoadPending = true;
            } else {
                adLoadPending = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 is the ExitActivity launch from onBackPressed. A RESULT_OK with code "11"
        // closes this screen, and any other result loads a new interstitial for the next
        // navigation. A null data or extra raises an exception that the catch prints.
        if (requestCode == 5) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("code");
                    if (result.equals("11")) {
                        finish();
                    } else {
                        if (connectionChecker.isConnected()) {
                            if (Global.adConfig != null) {
                                preloadInterstitialAd();
                            }
                        }
                    }
                } else {
                    if (connectionChecker.isConnected()) {
                        if (Global.adConfig != null) {
                            preloadInterstitialAd();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With connectivity, a config and interstitials enabled, a loaded ad routes through
        // launchWithAd; when ads or interstitials are disabled, launchWithAd starts ExitActivity
        // directly. Offline or without a config, ExitActivity starts at once.
        Intent i = new Intent(this, ExitActivity.class);
        if (connectionChecker.isConnected()) {
            if (Global.adConfig != null) {
                if (Global.adConfig.isAdsEnabled() && Global.adConfig.isInterstitialEnabled()) {
                    if (interstitialAd != null) {
                        launchWithAd(i, 5, false);
                    } else {
                        startActivityForResult(i, 5);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } else {
                    launchWithAd(i, 5, false);
                }
            } else {
                startActivityForResult(i, 5);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            startActivityForResult(i, 5);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    public void launchWithAd(Intent intent, int requestCode, boolean finish) {
        try {
            // Stores the target before any branch, since both the direct path and the ad callbacks
            // read it through launchPendingIntent.
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = finish;
            if (connectionChecker.isConnected()) {
                if (Global.adConfig.isInterstitialEnabled() && Global.adConfig.isAdsEnabled()) {
                    // Once a load has started, AdLoadingTask waits one second behind a dialog
                    // before trying to show the ad.
                    if (adLoadPending) {
                        AdLoadingTask task = new AdLoadingTask();
                        task.execute();
                    } else {
                        launchPendingIntent();
                    }
                } else {
                    launchPendingIntent();
                }
            } else {
                launchPendingIntent();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built in the constructor from the activity context, so the task must be created after
         * onCreate has set context.
         */
        ProgressDialog progressDialog;

        AdLoadingTask() {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread; the one-second pause gives a started ad load time to
                // finish.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    // Not cancelable, so the back key cannot dismiss the dialog during the wait.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Runs back on the main thread after the pause: it shows the ad if one loaded,
                // otherwise it proceeds with the pending navigation.
                showInterstitialOrProceed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
