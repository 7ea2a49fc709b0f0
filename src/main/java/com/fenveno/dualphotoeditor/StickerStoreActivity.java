/*
 * Shows a store of sticker packs in two grids, trending and normal, filled from
 * Global.localDatabase, and keeps that local data current through Volley POST requests to a
 * server. It also shows a native ad above the grids when online. onCreate picks the store layout
 * or a no-internet layout. setupStickerStore either starts a blocking fetch when no trending list
 * is cached, and the response then calls populateStickerLists, or it fills the grids at once and
 * refreshes the data in the background. A tap on a pack copies its details into static
 * FrameSettings fields, which prepareStickerPack and fetchStickerPackageDetails read later, so
 * those fields must be set before either runs.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.r1.StickerStoreAdapter;
import com.fenveno.dualphotoeditor.util.HttpRequester;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.fenveno.dualphotoeditor.util.PreferenceStore;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import model.StickerPack;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerStoreActivity extends Activity {

    /**
     * Both context and activity point at this instance from onCreate on; they are used for
     * dialogs, messages and the Volley queue.
     */
    Context context;
    Activity activity;
    /**
     * Created in onCreate; both fetch methods rebuild it if it is null.
     */
    RequestQueue requestQueue;
    /**
     * Shared by both fetch paths, so hideProgress dismisses whichever dialog was assigned last; a
     * background refresh never creates one.
     */
    ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    /**
     * Stays null until onCreate runs, and nearly every method calls isConnected on it, so none of
     * them may run before onCreate.
     */
    NetworkChecker networkHelper = null;
    /**
     * Pixel sizes set in setupStickerStore; normalItemWidth is passed as both width and height of
     * a normal cell.
     */
    int trendingItemHeight, normalItemWidth;
    int trendingItemWidth;
    /**
     * The ad currently on screen, destroyed when a newer one replaces it and in onDestroy.
     */
    private NativeAd nativeAd;
    FrameLayout adContainer;
    /**
     * Appended to the admob_native string resource before AppUtil.decode turns the result into
     * adUnitId.
     */
    String adTag = "StickerStoreActivity";
    String adUnitId;
    LinearLayout trendingContainer, normalContainer;

    /**
     * True when setupStickerStore found no cached trending list; only then does a package-list
     * response dismiss the dialog and refill the grids, while a background refresh just writes the
     * database.
     */
    boolean initialLoad = true;
    /**
     * Counts failed native ad loads in a row; showNativeAd resets it to 0 once it reaches the
     * configured frequency.
     */
    int adFailureCount = 0;


    /**
     * The static lists back the adapters, and the click listeners index them by adapter position,
     * so a list and its adapter must always be replaced together.
     */
    public static ArrayList<StickerPack> trendingPacks;
    public static ArrayList<StickerPack> normalPacks;

    /**
     * Set by prepareStickerPack to the hidden folder of the pack being opened.
     */
    public static String stickerFolderPath;

    /**
     * Static views and adapters are reassigned on each setupStickerStore, so they always refer to
     * the most recently inflated layout.
     */
    private static RecyclerView trendingRecycler;
    private static RecyclerView.Adapter trendingAdapter;
    private static RecyclerView normalRecycler;
    private static RecyclerView.Adapter normalAdapter;


    /**
     * Reloads both lists from the database, replacing the list objects, and builds fresh adapters
     * over them; trending cells are square at trendingItemWidth and normal cells square at
     * normalItemWidth.
     */
    private void populateStickerLists() {
        trendingPacks = Global.localDatabase.getStickerPacks(true);
        normalPacks = Global.localDatabase.getStickerPacks(false);

        // A null or empty trending list hides both its section and the ad slot, so the ad is only
        // requested when there are trending packs to show.
        if (trendingPacks != null && trendingPacks.size() > 0) {
            trendingAdapter = new StickerStoreAdapter(trendingPacks, context, trendingItemWidth, trendingItemHeight, createSpecialPackListener());
            trendingRecycler.setAdapter(trendingAdapter);

            if (networkHelper.isConnected()) {
                if (Global.adConfig != null) {
                    showNativeAd(adContainer);
                }
            }
        } else {
            trendingContainer.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }

        // The normal section is handled on its own, so one section can be hidden while the other
        // still shows.
        if (normalPacks != null && normalPacks.size() > 0) {
            normalAdapter = new StickerStoreAdapter(normalPacks, context, normalItemWidth, normalItemWidth, createNormalPackListener());
            normalRecycler.setAdapter(normalAdapter);
        } else {
            normalContainer.setVisibility(View.GONE);
        }

    }


    /**
     * Replaces the whole content view; Retry only rebuilds the store when the network is back,
     * otherwise the tap does nothing.
     */
    private void showNoInternetView() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(view -> {
            onRetryClicked(view);
        });

        // Goes through onBackPressed so the caller still receives RESULT_OK.
        findViewById(R.id.llBack).setOnClickListener(view -> {
            onNoInternetBackClicked(view);
        });
    }

    /**
     * The check on isFinishing avoids dismissing a dialog during teardown; the null check covers a
     * response that arrives when no dialog has been created.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Writes the downloaded flag for the pack whose id is in FrameSettings.packageId; when offline
     * it only shows a message and leaves the database unchanged.
     */
    private void openDownloadedPack() {
        if (networkHelper.isConnected()) {

            Global.localDatabase.setPackDownloaded(FrameSettings.packageId, true);

        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
        }

    }


    /**
     * Builds ad options with video sound on and AdChoices at the top right, then loads one native
     * ad; success puts it into the container, and failure calls showNativeAd again.
     */
    private void loadNativeAd(final FrameLayout container) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {

                        // The earlier ad is destroyed before the field is overwritten so it does
                        // not stay alive unreferenced.
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = ad;
                        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                        populateNativeAdView(nativeAd, adView);
                        // Clearing the container first keeps exactly one ad view in it even after
                        // repeated loads.
                        container.removeAllViews();
                        container.addView(adView);
                    }

                }).withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Retry until the configured failure limit is reached
                adFailureCount++;
                // showNativeAd stops the loop once adFailureCount reaches getFrequency() and
                // resets the count to 0. With a limit of 3, a load is tried at counts 0, 1 and 2,
                // so there are three attempts in total.
                showNativeAd(container);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        }).withNativeAdOptions(adOptions).build();

        // When Global.nonPersonalizedAds is set, the request carries the network extras bundle
        // from Global for the AdMob adapter; otherwise it is a plain request.
        adLoader.loadAd(Global.nonPersonalizedAds ?
                new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build() :
                new AdRequest.Builder().build());
    }

    /**
     * Prepares the tapped pack's folder and decides whether its stickers must be fetched first. A
     * pack folder with fewer than 10 png or webp files triggers a details fetch while online, and
     * any other case marks the pack downloaded at once.
     */
    private void prepareStickerPack() {

        try {

            // The folder name is the pack id after a dot, for example id 42 gives sharedDirPath
            // plus "/.42".
            stickerFolderPath = Global.sharedDirPath + "/." + FrameSettings.packageId;
            File packFolder = new File(stickerFolderPath);
            if (!packFolder.isDirectory()) {
                packFolder.mkdirs();
            }
            // Stays null if the folder does not exist or cannot be listed, and a null list skips
            // the fetch and goes straight to openDownloadedPack.
            File[] list = null;
            if (packFolder.exists()) {
                list = packFolder.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".png") || name.endsWith(".webp");
                    }
                });

            }
            Bundle bundle = new Bundle();
            bundle.putString("sticker_pkg_name", FrameSettings.packageName);
            bundle.putString("sticker_pkg_id", FrameSettings.packageId);
            bundle.putString("sticker_pkg", FrameSettings.packageFolder);
            bundle.putString("type", "Store Visit");

            // A "Store Visit" event is logged for every prepared pack, whether or not a fetch
            // follows.
            analytics.logEvent("sticker_pack", bundle);

            // For example, 7 matching files while online show the dialog and fetch the details,
            // whose response later calls openDownloadedPack; 12 files, or 7 files while offline,
            // mark the pack downloaded here.
            if (list != null && list.length < 10) {

                if (networkHelper.isConnected()) {

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    fetchStickerPackageDetails();
                    return;
                }

            }
            openDownloadedPack();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used when nothing is cached: shows a non-cancelable dialog and requests the pack list for
     * this app's package name; the dialog is dismissed by the response or error handler.
     */
    private void startPackageFetch() {

        try {

            if (networkHelper.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                fetchStickerPackages(getPackageName());
            } else {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Click handling for the normal grid. onItemClick acts only on packs not yet downloaded: it
     * copies folder, id, name and sticker count into FrameSettings, flags the cell as downloaded
     * before any fetch finishes, then calls prepareStickerPack. onRemoveClick clears the database
     * flag and redraws the cell, and touches no files.
     */
    private StickerStoreAdapter.OnStoreClickListener createNormalPackListener() {

        return new StickerStoreAdapter.OnStoreClickListener() {

            @Override
            public void onItemClick(int position) {
                if (networkHelper.isConnected()) {
                    // Position comes from the adapter, so it must index the same normalPacks list
                    // that adapter was built from.
                    StickerPack stickerPack = normalPacks.get(position);

                    if (stickerPack != null && !stickerPack.isDownloaded()) {

                        FrameSettings.packageFolder = stickerPack.getFolder();
                        FrameSettings.packageId = String.valueOf(stickerPack.getId());
                        FrameSettings.packageName = stickerPack.getName();
                        FrameSettings.stickerCount = String.valueOf(stickerPack.getStickerCount());


                        // The in-memory flag is set before prepareStickerPack, so the cell changes
                        // at once even if the fetch later fails.
                        normalPacks.get(position).setDownloaded(true);
                        normalAdapter.notifyItemChanged(position);

                        prepareStickerPack();
                    }
                } else {

                    MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
                }
            }

            @Override
            public void onRemoveClick(int position) {
                if (networkHelper.isConnected()) {
                    StickerPack stickerPack = normalPacks.get(position);

                    if (stickerPack != null) {

                        // stickerCount is not copied here because removal sends no request that
                        // needs it.
                        FrameSettings.packageFolder = stickerPack.getFolder();
                        FrameSettings.packageId = String.valueOf(stickerPack.getId());
                        FrameSettings.packageName = stickerPack.getName();

                        Global.localDatabase.setPackDownloaded(FrameSettings.packageId, false);


                        normalPacks.get(position).setDownloaded(false);
                        normalAdapter.notifyItemChanged(position);

                    }
                } else {

                    MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
                }


            }
        };
    }

    /**
     * Same flow as the normal listener but bound to trendingPacks and trendingAdapter, so the two
     * grids keep separate positions.
     */
    private StickerStoreAdapter.OnStoreClickListener createSpecialPackListener() {

        return new StickerStoreAdapter.OnStoreClickListener() {

            @Override
            public void onItemClick(int position) {
                if (networkHelper.isConnected()) {
                    StickerPack stickerPack = trendingPacks.get(position);

                    if (stickerPack != null && !stickerPack.isDownloaded()) {

                        FrameSettings.packageFolder = stickerPack.getFolder();
                        FrameSettings.packageId = String.valueOf(stickerPack.getId());
                        FrameSettings.packageName = stickerPack.getName();
                        FrameSettings.stickerCount = String.valueOf(stickerPack.getStickerCount());


                        trendingPacks.get(position).setDownloaded(true);
                        trendingAdapter.notifyItemChanged(position);

                        prepareStickerPack();
                    }
                } else {

                    MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
                }
            }

            @Override
            public void onRemoveClick(int position) {
                if (networkHelper.isConnected()) {
                    StickerPack stickerPack = trendingPacks.get(position);

                    if (stickerPack != null) {

                        FrameSettings.packageFolder = stickerPack.getFolder();
                        FrameSettings.packageId = String.valueOf(stickerPack.getId());
                        FrameSettings.packageName = stickerPack.getName();


                        Global.localDatabase.setPackDownloaded(FrameSettings.packageId, false);

                        trendingPacks.get(position).setDownloaded(false);
                        trendingAdapter.notifyItemChanged(position);

                    }
                } else {

                    MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
                }


            }
        };

    }

    /**
     * Inflates the store, sizes cells from the screen width, sets up a 2-column trending grid and
     * a 3-column normal grid, then loads data. For a screen width of 1080, trending cells are
     * (int)(1080/2.2) = 490 px and normal cells (int)(1080/3.3) = 327 px.
     */
    private void setupStickerStore() {
        try {
            setContentView(R.layout.activity_sticker_store);

            AppUtil.init();

            AppCompatTextView txtTitle = findViewById(R.id.txtTitle);
            AppCompatTextView txtSubTitle = findViewById(R.id.txtSubtitle);

            txtTitle.setText(getResources().getString(R.string.title_sticker_store));

            txtSubTitle.setText(getResources().getString(R.string.title_sticker_store_subtitle));

            findViewById(R.id.llBack).setOnClickListener(view -> {
                onBackClicked(view);
            });

            int trendingItemSide = (int) (FrameSettings.screenWidth / 2.2d);

            trendingItemWidth = trendingItemHeight = trendingItemSide;

            int normalItemSide = (int) (FrameSettings.screenWidth / 3.3d);

            normalItemWidth = normalItemSide;


            trendingContainer = findViewById(R.id.llTrendingStickerPackage);


            normalContainer = findViewById(R.id.llNormalStickerPackage);

            adContainer = findViewById(R.id.fl_adplaceholder);

            trendingRecycler = findViewById(R.id.rv_special_sticker_package);
            normalRecycler = findViewById(R.id.rv_normal_sticker_package);


            trendingRecycler.setHasFixedSize(true);
            trendingRecycler.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager specialLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
            specialLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            trendingRecycler.setLayoutManager(specialLayoutManager);


            normalRecycler.setHasFixedSize(true);
            normalRecycler.setItemAnimator(new DefaultItemAnimator());
            GridLayoutManager normalLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            normalLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            normalRecycler.setLayoutManager(normalLayoutManager);


            // Only the trending list decides the path below; normalPacks starts empty and is
            // replaced by populateStickerLists.
            trendingPacks = Global.localDatabase.getStickerPacks(true);

            normalPacks = new ArrayList<StickerPack>();


            // An empty list is not null, so a cached but empty trending list takes the else branch
            // and hides the trending section.
            if (trendingPacks == null) {
                initialLoad = true;
                startPackageFetch();
            } else {
                initialLoad = false;
                // Cached data is shown at once; the background fetch that follows updates only the
                // database because initialLoad is false.
                populateStickerLists();

                if (networkHelper.isConnected()) {
                    fetchStickerPackages(getPackageName());
                }
            }

            // Records that the sticker store has been visited; the flag is only written while it
            // is still false.
            if (!PreferenceStore.getBoolean("sticker_pack", false, context)) {
                PreferenceStore.setFlag("sticker_pack", context);
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns RESULT_OK with an empty intent to the caller and closes the store.
     */
    private void onBackClicked(View view) {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Reached only from the no-internet layout, and rebuilds the full store so that layout is
     * replaced.
     */
    private void onRetryClicked(View view) {
        if (networkHelper.isConnected()) {
            setupStickerStore();
        }
    }

    private void onNoInternetBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Fills the inflated ad layout and registers each asset view with the NativeAdView;
     * setNativeAd runs last, after every view is registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);

        ImageView icon = adView.findViewById(R.id.ad_app_icon);

        headline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headline);


        // A missing body becomes INVISIBLE and keeps its space, while a missing call to action or
        // icon is GONE and takes no space.
        if (nativeAd.getBody() == null) {
            body.setVisibility(View.INVISIBLE);
        } else {
            body.setVisibility(View.VISIBLE);
            body.setText(nativeAd.getBody());
            adView.setBodyView(body);
        }


        if (nativeAd.getCallToAction() == null) {
            callToAction.setVisibility(View.GONE);
        } else {
            callToAction.setVisibility(View.VISIBLE);
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
        }

        if (nativeAd.getIcon() == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
            adView.setIconView(icon);
        }

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setNativeAd(nativeAd);
    }

    /**
     * Gatekeeper for ad loads: offline returns at once, a failure count at the limit resets to 0
     * and stops the retries, and otherwise ads load only when both native and general ads are
     * enabled in Global.adConfig.
     */
    public void showNativeAd(FrameLayout container) {

        try {
            if (!networkHelper.isConnected()) {
                return;
            } else {

                if (adFailureCount >= Global.adConfig.getFrequency()) {
                    adFailureCount = 0;
                } else {
                    if (Global.adConfig.isNativeEnabled() && Global.adConfig.isAdsEnabled()) {

                        // The unit id is rebuilt on every call and kept in adUnitId, which
                        // loadNativeAd reads.
                        adUnitId = AppUtil.decode(getResources().getString(R.string.admob_native) + adTag);

                        if (!AppUtil.isEmpty(adUnitId)) {

                            // The container is made visible before the load, so the slot shows
                            // while the ad is still loading.
                            container.setVisibility(View.VISIBLE);

                            loadNativeAd(container);
                        } else {
                            // An empty decoded id hides the slot instead of requesting an ad.
                            container.setVisibility(View.GONE);
                        }

                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();

        }


    }


    /**
     * The result is set before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    /**
     * The fields are set in this order because setupStickerStore and the fetch methods need
     * networkHelper, analytics and the request queue already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            analytics = FirebaseAnalytics.getInstance(this);

            networkHelper = new NetworkChecker(this);
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            if (networkHelper.isConnected()) {
                setupStickerStore();
            } else {
                showNoInternetView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Releases the shown native ad before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Requests the sticker list of the pack named in FrameSettings and stores each sticker under
     * that pack's id. On success with a non-empty result every item is saved and the pack is
     * marked downloaded; an empty result only dismisses the dialog.
     */
    public void fetchStickerPackageDetails() {


        try {


            // AppUtil.buildUrl turns the resource string into the endpoint, and an empty result
            // shows a message and sends nothing.
            String strURL = AppUtil.buildUrl(getResources().getString(R.string.stkr_pkg_frm));


            if (AppUtil.isEmpty(strURL)) {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }

            Request<String> stringRequest = new StringRequest(Request.Method.POST, strURL,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            HttpRequester httpRequester = new HttpRequester();
                            httpRequester.setResponse(response);

                            try {

                                JSONObject jsonObject = new JSONObject(httpRequester.getResponse());
                                if (jsonObject.has("success")) {
                                    int success = jsonObject.getInt("success");
                                    switch (success) {
                                        case 1:
                                            JSONArray sticker_package_array = jsonObject.getJSONArray("result");
                                            hideProgress();
                                            // With an empty result nothing is saved and
                                            // openDownloadedPack is not called, so the database
                                            // keeps the pack as not downloaded.
                                            if (sticker_package_array != null && sticker_package_array.length() != 0) {
                                                for (int i = 0; i < sticker_package_array.length(); i++) {
                                                    JSONObject sticker_jsonObject = sticker_package_array.getJSONObject(i);

                                                    // FrameSettings.packageId is parsed back into an int
                                                    // here, so it must still hold the id set by the
                                                    // click listener.
                                                    Global.localDatabase.saveSticker(sticker_jsonObject, Integer.valueOf(FrameSettings.packageId));

                                                }
                                                openDownloadedPack();
                                            }

                                            break;

                                        case 0:

                                            hideProgress();
                                            // Both failure shapes expect a "msg" field; if it is
                                            // missing, getString throws and the JSONException
                                            // handler dismisses the dialog.
                                            String errMsg = jsonObject.getString("msg");
                                            MessageUtil.showMessage(activity, errMsg);
                                            break;

                                    }
                                } else {
                                    hideProgress();
                                    String errMsg = jsonObject.getString("msg");
                                    MessageUtil.showMessage(activity, errMsg);
                                }


                            } catch (JSONException e) {
                                hideProgress();
                                e.printStackTrace();
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgress();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("tot_sticker", FrameSettings.stickerCount);
                    params.put("sticker_package", FrameSettings.packageFolder);
                    params.put("app_package", getPackageName());


                    return params;
                }
            };


            // The request is only queued while connected; offline it is silently dropped.
            if (networkHelper.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this.context);
                }
                // A 20000 ms timeout with 0 retries gives a single attempt per call.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Add the request to the RequestQueue.
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            hideProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }


    /**
     * Requests the list of sticker packs for the given app package and saves each one with the
     * folder path from the response; on an initial load it also dismisses the dialog and fills the
     * grids.
     */
    public void fetchStickerPackages(final String packageName) {


        try {

            String strURL = AppUtil.buildUrl(getResources().getString(R.string.stkr_pkg));


            if (AppUtil.isEmpty(strURL)) {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }

            Request<String> stringRequest = new StringRequest(Request.Method.POST, strURL,
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            HttpRequester httpRequester = new HttpRequester();
                            httpRequester.setResponse(response);

                            try {

                                JSONObject jsonObject = new JSONObject(httpRequester.getResponse());
                                if (jsonObject.has("success")) {
                                    int success = jsonObject.getInt("success");
                                    // Read before the switch, so a response without
                                    // "sticker_folder_path" throws JSONException even when success
                                    // is 0, and the handler dismisses the dialog.
                                    String folderPath = jsonObject.getString("sticker_folder_path");

                                    switch (success) {
                                        case 1:
                                            JSONArray sticker_package_array = jsonObject.getJSONArray("result");
                                            if (sticker_package_array != null && sticker_package_array.length() != 0) {
                                                for (int i = 0; i < sticker_package_array.length(); i++) {
                                                    JSONObject sticker_jsonObject = sticker_package_array.getJSONObject(i);

                                                    // Each pack is saved with the same folder path from
                                                    // the top of the response.
                                                    Global.localDatabase.saveStickerPack(sticker_jsonObject, folderPath);

                                                }
                                            }
                                            // During a background refresh the grids are not
                                            // redrawn, so new packs appear the next time
                                            // populateStickerLists runs.
                                            if (initialLoad) {
                                                hideProgress();
                                                populateStickerLists();
                                            }

                                            break;

                                        case 0:

                                            // With success 0 the dialog is dismissed and no
                                            // message is shown.
                                            hideProgress();
                                            String errMsg = jsonObject.getString("msg");
                                            break;

                                    }
                                } else {
                                    hideProgress();
                                    String errMsg = jsonObject.getString("msg");
                                    MessageUtil.showMessage(activity, errMsg);
                                }


                            } catch (JSONException e) {
                                hideProgress();
                                e.printStackTrace();
                            } catch (Exception e) {
                                hideProgress();
                                e.printStackTrace();
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            hideProgress();
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    // packageName is the value passed in; both callers pass getPackageName().
                    params.put("app_package", packageName);

                    return params;
                }
            };

            if (networkHelper.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this.context);
                }
                // The same single-attempt policy as the details request: a 20000 ms timeout and no
                // retries.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                // Add the request to the RequestQueue.
                requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            hideProgress();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
}
