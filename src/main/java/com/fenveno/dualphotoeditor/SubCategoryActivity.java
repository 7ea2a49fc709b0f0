/*
 * Shows the packages of one category as a horizontal row of trending packages and a two-column
 * grid of the rest, and opens the frame picker for a tapped package. onCreate reads the category
 * id and builds either the list screen or a no-internet screen. When connected, initViews calls
 * startDataFetch, which shows a blocking progress dialog while fetchPackageList POSTs to the
 * server and saves each returned package to the local database; bindPackageLists then reads both
 * lists back from that database, so the offline path binds the same way. Once trending packages
 * are shown, showAdIfAllowed loads a native ad into a placeholder and retries failed loads up to a
 * configured count.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.r1.NormalPackageAdapter;
import com.fenveno.dualphotoeditor.r1.TrendingPackageAdapter;
import com.fenveno.dualphotoeditor.util.HttpRequester;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import common.PackageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryActivity extends Activity implements TrendingPackageAdapter.OnItemClickListener, NormalPackageAdapter.OnItemClickListener {

    private RecyclerView trendingRecyclerView;
    private RecyclerView.Adapter trendingAdapter;
    /**
     * Static, so the list is shared by every instance of this screen; each bind replaces it, and
     * the click handlers index into it, so a position is only valid for the adapter built from the
     * same list.
     */
    private static ArrayList<PackageItem> trendingPackages;
    private RecyclerView normalRecyclerView;
    private RecyclerView.Adapter normalAdapter;
    private static ArrayList<PackageItem> normalPackages;
    LinearLayout trendingLayout, normalLayout;
    FrameLayout adContainer;
    /**
     * Pixel sizes derived from the screen width in initViews and passed to the adapters when lists
     * are bound.
     */
    int trendingItemWidth, trendingItemHeight, normalItemWidth;
    RequestQueue requestQueue;
    NetworkChecker connectionChecker = null;
    String screenName = "SubCategoryActivity";
    Activity activity;
    Context context;
    ProgressDialog progressDialog;
    int categoryId;
    String adUnitId;
    /**
     * Gates binding in the fetch response: initViews sets it true before fetching and false on the
     * offline path, where binding happens directly.
     */
    boolean pendingDataLoad = true;
    /**
     * Consecutive native ad load failures; once it reaches the configured frequency,
     * showAdIfAllowed stops retrying and resets it to zero.
     */
    int adFailCount = 0;

    private FirebaseAnalytics analytics;
    private NativeAd nativeAd;

    /**
     * Network callbacks can arrive while the activity is finishing, so the dialog is only
     * dismissed before that; the null check covers paths where no dialog was ever created, such as
     * the offline bind.
     */
    private void hideProgressDialog() {
        if (!this.isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    private void openSelectFrameScreen() {
        Intent intent = new Intent(this, SelectFrameActivity.class);
        startActivity(intent);
    }

    /**
     * Requests one native ad with unmuted video and AdChoices in the top-right corner. A loaded ad
     * replaces whatever the container held. A failed load counts toward adFailCount and calls
     * showAdIfAllowed again, so with a frequency of 3 the screen makes at most 3 attempts:
     * failures raise the count to 1, 2 and 3, and the third retry check sees 3 >= 3, resets the
     * count and stops.
     */
    private void loadNativeAd(FrameLayout adContainer) {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Only one ad is held at a time; the previous one is destroyed before its
                // reference is overwritten.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ad;
                // Inflated without a parent because it is added to the container by hand just
                // below.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);

                populateNativeAdView(nativeAd, adView);
                adContainer.removeAllViews();
                adContainer.addView(adView);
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
                // The failure is counted before the retry check so showAdIfAllowed can end the
                // retry chain.
                super.onAdFailedToLoad(loadAdError);
                adFailCount++;
                showAdIfAllowed(adContainer);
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

        // When Global.nonPersonalizedAds is set, the request carries the non-personalized extras
        // bundle for the AdMob adapter; otherwise a plain request is sent.
        adLoader.loadAd(Global.nonPersonalizedAds ? new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle())
                .build() : new AdRequest.Builder().build());
    }

    /**
     * The dialog is not cancelable, so the screen stays blocked until fetchPackageList's response,
     * error or exception path dismisses it. Without a connection only a message is shown and
     * nothing is fetched.
     */
    private void startDataFetch() {
        try {
            if (connectionChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
                fetchPackageList();
            } else {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Also reached from the retry button on the no-internet screen, so it resets the content view
     * and starts with fresh empty package lists each time. Failures anywhere inside are recorded
     * to Crashlytics instead of crashing the screen.
     */
    private void initViews() {
        try {
            setContentView(R.layout.activity_select_package);
            AppUtil.init();
            AppCompatTextView txtTitle = findViewById(R.id.txtTitle);
            AppCompatTextView txtSubTitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.title_trending_category));
            txtSubTitle.setText(getResources().getString(R.string.subtitle_trending_category));

            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClicked);
            trendingLayout = findViewById(R.id.llTrendingPackage);
            normalLayout = findViewById(R.id.llNormalPackage);
            adContainer = findViewById(R.id.fl_adplaceholder);

            trendingPackages = new ArrayList<>();
            normalPackages = new ArrayList<>();
            // The queue is kept across repeated initViews calls, so a retry reuses it instead of
            // creating another.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            int width = FrameSettings.screenWidth;
            // Each tile is the screen width divided by 2.2, so about two tiles fit per row; for a
            // width of 1080 px this is 490.9, truncated to 490 px. Trending tiles are square, and
            // normal tiles get the same width.
            int itemSide = (int) (width / 2.2);
            try {
                trendingItemWidth = trendingItemHeight = itemSide;
                normalItemWidth = (int) (width / 2.2);
                trendingRecyclerView = findViewById(R.id.recycler_view_special_package);
                normalRecyclerView = findViewById(R.id.recycler_view_normal_package);

                trendingRecyclerView.setHasFixedSize(true);
                trendingRecyclerView.setItemAnimator(new DefaultItemAnimator());
                trendingRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

                normalRecyclerView.setHasFixedSize(true);
                normalRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Two columns scrolling vertically; nested scrolling is turned off on the grid.
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
                normalRecyclerView.setLayoutManager(layoutManager);
                normalRecyclerView.setNestedScrollingEnabled(false);

                // Online, the server list is fetched and bound from the response. Offline, binding
                // uses only what the local database already holds, and is skipped when the
                // trending query returns null.
                if (connectionChecker.isConnected()) {
                    pendingDataLoad = true;
                    startDataFetch();
                } else {
                    pendingDataLoad = false;
                    trendingPackages = Global.localDatabase.getPackages(FrameSettings.frameType, categoryId, true);
                    if (trendingPackages != null) {
                        bindPackageLists();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e2);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Rebuilds the whole list screen only once a connection is back; otherwise the tap does
     * nothing.
     */
    private void onRetryClicked(View view) {
        if (connectionChecker.isConnected()) {
            initViews();
        }
    }

    private void onNoInternetBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Fills each asset view and registers it with the ad view. A missing body becomes INVISIBLE
     * and keeps its space, while a missing call to action or icon is GONE. setNativeAd is called
     * last, after every view is registered.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headlineView = adView.findViewById(R.id.ad_headline);
        TextView bodyView = adView.findViewById(R.id.ad_body);
        Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ad_app_icon);

        headlineView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(headlineView);

        if (nativeAd.getBody() == null) {
            bodyView.setVisibility(View.INVISIBLE);
        } else {
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(nativeAd.getBody());
            adView.setBodyView(bodyView);
        }

        if (nativeAd.getCallToAction() == null) {
            callToActionView.setVisibility(View.GONE);
        } else {
            callToActionView.setVisibility(View.VISIBLE);
            callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToActionView);
        }

        if (nativeAd.getIcon() == null) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            iconView.setVisibility(View.VISIBLE);
            adView.setIconView(iconView);
        }

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        adView.setNativeAd(nativeAd);
    }

    /**
     * Both lists are read from the local database rather than from the network response. An empty
     * or null trending list hides the trending section and the ad container. An empty or null
     * normal list hides the grid section.
     */
    private void bindPackageLists() {
        trendingPackages = Global.localDatabase.getPackages(FrameSettings.frameType, categoryId, true);
        normalPackages = Global.localDatabase.getPackages(FrameSettings.frameType, categoryId, false);

        if (trendingPackages != null && trendingPackages.size() > 0) {
            trendingAdapter = new TrendingPackageAdapter(trendingPackages, context, trendingItemWidth, trendingItemHeight, this::onTrendingPackageClick);
            trendingRecyclerView.setAdapter(trendingAdapter);

            // An ad is only requested when online and after the ad config exists, since
            // showAdIfAllowed reads Global.adConfig directly.
            if (connectionChecker.isConnected()) {
                if (Global.adConfig != null) {
                    showAdIfAllowed(adContainer);
                }
            }

        } else {
            this.findViewById(R.id.llTrendingPackage).setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
        }
        if (normalPackages != null && normalPackages.size() > 0) {
            normalAdapter = new NormalPackageAdapter(normalPackages, context, normalItemWidth, normalItemWidth, this::onNormalPackageClick);
            normalRecyclerView.setAdapter(normalAdapter);
        } else {
            this.findViewById(R.id.llNormalPackage).setVisibility(View.GONE);
        }
    }

    private void showNoInternetView() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRetryClicked);
        findViewById(R.id.llBack).setOnClickListener(this::onNoInternetBackClicked);
    }

    /**
     * A position outside the current list shows an error message, and a null item is ignored. The
     * chosen package's name, id and title are stored in the static FrameSettings fields before the
     * next screen opens. They are also logged as a "subcategory" event with prefixed values, so
     * package id 12 is sent as "Id 12".
     */
    @Override
    public void onTrendingPackageClick(int position) {
        if (trendingPackages != null && position < trendingPackages.size()) {
            PackageItem item = trendingPackages.get(position);
            if (item != null) {
                FrameSettings.packageName = item.getPackageName();
                FrameSettings.packageId = item.getPackageId();
                FrameSettings.packageTitle = item.getPackageTitle();

                Bundle bundle = new Bundle();
                // Add key/value pairs to the bundle
                bundle.putString("pkg_name", "PN " + FrameSettings.packageName);
                bundle.putString("pkg_id", "Id " + FrameSettings.packageId);
                bundle.putString("pkg_title", "PT " + FrameSettings.packageTitle);
                analytics.logEvent("subcategory", bundle);
                openSelectFrameScreen();
            }
        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    /**
     * Same flow as the trending click, but indexing the grid's list.
     */
    @Override
    public void onNormalPackageClick(int position) {
        if (normalPackages != null && position < normalPackages.size()) {
            PackageItem item = normalPackages.get(position);
            if (item != null) {
                FrameSettings.packageName = item.getPackageName();
                FrameSettings.packageId = item.getPackageId();
                FrameSettings.packageTitle = item.getPackageTitle();

                Bundle bundle = new Bundle();
                // Add key/value pairs to the bundle
                bundle.putString("pkg_name", "PN " + FrameSettings.packageName);
                bundle.putString("pkg_id", "Id " + FrameSettings.packageId);
                bundle.putString("pkg_title", "PT " + FrameSettings.packageTitle);
                analytics.logEvent("subcategory", bundle);
                openSelectFrameScreen();
            }
        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    /**
     * Builds the URL from a string resource and returns with a message when it is empty. It POSTs
     * the publisher name, category id, frame type and Android version. The response passes through
     * HttpRequester and is parsed as JSON, and a parse failure dismisses the dialog. Saved
     * packages go into the local database, which bindPackageLists then reads.
     */
    public void fetchPackageList() {
        try {
            String url = AppUtil.buildUrl(getResources().getString(R.string.lsr_pal));
            if (AppUtil.isEmpty(url)) {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_url));
                return;
            }

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    HttpRequester httpRequester = new HttpRequester();
                    httpRequester.setResponse(response);
                    String result = httpRequester.getResponse();

                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        // A response without a "success" key is treated as an error and its "msg"
                        // is shown.
                        if (jsonObject.has("success")) {
                            int success = jsonObject.getInt("success");

                            // On success 1 each package is saved under the current frame type. The
                            // lists are bound only when pendingDataLoad is set; an empty list hides
                            // both sections. Any other success value shows the server's "msg".
                            if (success == 1) { // success
                                JSONArray packageArray = jsonObject.getJSONArray("package_list");

                                // An empty or missing array saves nothing, but binding still runs
                                // and shows whatever the database already holds.
                                if (packageArray != null && packageArray.length() != 0) {
                                    for (int i = 0; i < packageArray.length(); i++) {
                                        JSONObject packageObject = packageArray.getJSONObject(i);

                                        Global.localDatabase.savePackage(packageObject, FrameSettings.frameType);
                                    }
                                }
                                if (pendingDataLoad) {
                                    hideProgressDialog();
                                    bindPackageLists();
                                }
                            } else { // error
                                hideProgressDialog();
                                String message = jsonObject.getString("msg");
                                MessageUtil.showMessage(activity, message);
                            }
                        } else {
                            hideProgressDialog();
                            String message = jsonObject.getString("msg");
                            MessageUtil.showMessage(activity, message);
                        }

                    } catch (JSONException e) {
                        hideProgressDialog();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Timeouts and HTTP errors only dismiss the dialog; no message is shown.
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("pub_name", SubCategoryActivity.this.getResources().getString(R.string.account_name));
                    params.put("applist_category_id", String.valueOf(categoryId));
                    params.put("frame_type", String.valueOf(FrameSettings.frameType));
                    params.put("android_version", String.valueOf(FrameSettings.androidVersion));
                    return params;
                }
            };

            // The connection is checked again here; if it has dropped since startDataFetch, the
            // request is never queued.
            if (connectionChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                // The timeout is 20000 ms with 0 retries, so each fetch is a single attempt that
                // reaches the error listener after 20 seconds without a reply.
                request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);
            }

        } catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            context = SubCategoryActivity.this;
            activity = SubCategoryActivity.this;
            // Falls back to category 1 when the launching intent has no "category_id" extra.
            categoryId = getIntent().getIntExtra("category_id", 1);
            analytics = FirebaseAnalytics.getInstance(this);
            connectionChecker = new NetworkChecker(this);
            // Connectivity at creation decides the layout; the no-internet screen can move to the
            // list screen later through its retry button.
            if (connectionChecker.isConnected()) {
                initViews();
            } else {
                showNoInternetView();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e1);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the last loaded ad and stops the request queue along with the activity.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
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
     * The checks run in order: a connection, the failure limit, then both the native and global ad
     * switches in the config. The ad unit id is decoded from a resource string joined with
     * screenName, and an empty result hides the container. Exceptions are only printed. Called
     * from bindPackageLists and again after each failed load.
     */
    public void showAdIfAllowed(FrameLayout adContainer) {
        try {
            if (connectionChecker.isConnected()) {
                // Resetting to zero lets a later bind, such as after a retry, start with the full
                // number of attempts.
                if (adFailCount >= Global.adConfig.getFrequency()) {
                    adFailCount = 0;
                    return;
                }
                if (Global.adConfig.isNativeEnabled() && Global.adConfig.isAdsEnabled()) {
                    adUnitId = AppUtil.decode(getResources().getString(R.string.admob_native) + screenName);
                    if (AppUtil.isEmpty(adUnitId)) {
                        adContainer.setVisibility(View.GONE);
                        return;
                    }
                    adContainer.setVisibility(View.VISIBLE);
                    loadNativeAd(adContainer);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
