/*
 * Lists the photo-frame categories for the current FrameSettings.frameType and opens
 * SubCategoryActivity for the one tapped. When online, setupView shows a progress dialog and posts
 * a Volley request; parseCategoryResponse saves each returned category to Global.localDatabase,
 * and showCategories reads the list back from there into the RecyclerView. When offline at start,
 * a no-internet layout is shown whose refresh button reruns setupView once a connection exists.
 * After a non-empty list is shown, an adaptive banner is requested. On a no-fill error it falls
 * back to a fixed banner, and adFailureCount, shared by both paths, caps retries at
 * Global.adConfig's frequency.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.r1.CategoryAdapter;
import com.fenveno.dualphotoeditor.util.HttpRequester;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import model.Category;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends Activity implements CategoryAdapter.OnCategoryClickListener {

    private RecyclerView categoryRecyclerView;
    private RecyclerView.Adapter categoryAdapter;
    private ArrayList<Category> categories;
    /**
     * Set in setupView and passed to every CategoryAdapter, e.g. screenWidth 1080 gives 1080 / 1.1
     * = 981 and, with thumbRatio 1.5, a height of 654.
     */
    int thumbWidth;
    int thumbHeight;
    Context context;
    Activity activity;

    //Volley Library
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    NetworkChecker networkChecker = null;

    //Ads
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Written by showBannerAdWithInterval and showAdaptiveBanner just before they call a loader,
     * which reads it for the new AdView.
     */
    String adUnitId;
    /**
     * Appended to the admob_banner string before AppUtil.decode turns the pair into adUnitId.
     */
    String screenName = "CategoryActivity";
    /**
     * Set by setupView; parseCategoryResponse only dismisses the dialog and shows the list while
     * it is true.
     */
    boolean isOnline = true;
    private AdView adView = null;
    /**
     * Counts banner load failures. showBannerAdWithInterval, and the adaptive banner's retry,
     * reset it to zero and stop retrying once it reaches the configured frequency.
     */
    int adFailureCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception here is printed and reported to Crashlytics, leaving the activity with
        // whatever content was set before the failure.
        try {
            context = this;
            activity = this;
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            networkChecker = new NetworkChecker(context);

            //Create Data Folder
            File directoryDataPath = new File(Global.appDataDir);
            if (!directoryDataPath.exists()) {
                directoryDataPath.mkdirs();
            }

            // Connectivity is checked once here; a later loss is handled by the checks inside
            // loadCategories and requestCategories.
            if (networkChecker.isConnected()) {
                setupView();
            } else {
                //Show No Internet Screen when no internet is available
                showNoInternet();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * progressDialog stays null until loadCategories first runs, and the isFinishing check keeps a
     * late Volley callback from dismissing it while the activity is closing.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the FrameSettings category fields, so onItemClick must set them first; the analytics
     * values carry N_ and I_ prefixes.
     */
    private void openSubCategory() {
        Bundle bundle = new Bundle();
        bundle.putString("c_name", "N_" + FrameSettings.categoryName);
        bundle.putString("c_id", "I_" + FrameSettings.categoryId);
        firebaseAnalytics.logEvent("category", bundle);
        Intent intent = new Intent(context, SubCategoryActivity.class);
        intent.putExtra("category_id", FrameSettings.categoryId);
        startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so it stays until parseCategoryResponse, the error listener or
     * a failure path in requestCategories dismisses it.
     */
    private void loadCategories() {
        try {
            if (networkChecker.isConnected()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();

                requestCategories();
            } else {
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private AdSize getBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp for the adaptive size, e.g. 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Runs from onCreate and again from onRetryClick, replacing the no-internet layout and reusing
     * requestQueue if it already exists.
     */
    private void setupView() {
        try {
            setContentView(R.layout.activity_select_category);

            AppUtil.init();

            thumbWidth = (int) (FrameSettings.screenWidth / 1.1);
            thumbHeight = (int) (thumbWidth / FrameSettings.thumbRatio);

            categoryRecyclerView = findViewById(R.id.rv_category);
            categoryRecyclerView.setHasFixedSize(true);
            categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.LayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            categoryRecyclerView.setLayoutManager(manager);

            //Create Request Queue to send request to API Server
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            //Category List
            categories = new ArrayList<>();

            // Online, the list arrives through the request callback; offline, it is read from the
            // database cache for the current frame type.
            if (networkChecker.isConnected()) {
                isOnline = true;
                loadCategories();
            } else {
                isOnline = false;
                //Load cached categories
                categories = Global.localDatabase.getCategories(FrameSettings.frameType);
                // A null cache leaves the list empty and the message view untouched.
                if (categories != null) {
                    showCategories();
                }
            }

            TextView txtTitle, txtSubtitle;
            txtTitle = findViewById(R.id.txtTitle);
            txtSubtitle = findViewById(R.id.txtSubtitle);

            txtTitle.setText(getResources().getString(R.string.title_select_category));
            txtSubtitle.setText(getResources().getString(R.string.subtitle_select_category));

            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * The body goes through HttpRequester before JSON parsing. Each category is saved under the
     * current frame type, and the list shown is reread from the database, not built from the
     * response, an empty list showing the message view. Any other success value, or no "success"
     * key, shows the server's "msg" text.
     */
    private void parseCategoryResponse(String response) {
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.setResponse(response);
        try {
            JSONObject jsonObject = new JSONObject(httpRequester.getResponse());

            if (jsonObject.has("success")) {
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    JSONArray category_array = jsonObject.getJSONArray("category_applist");

                    // An empty array saves nothing, yet showCategories still runs and shows
                    // whatever the database already holds for this frame type.
                    if (category_array != null && category_array.length() != 0) {
                        for (int i = 0; i < category_array.length(); i++) {
                            JSONObject c = category_array.getJSONObject(i);
                            Global.localDatabase.saveCategory(c, FrameSettings.frameType);
                        }
                    }

                    if (isOnline) {
                        dismissProgressDialog();
                        showCategories();
                    }
                } else {
                    dismissProgressDialog();
                    String message = jsonObject.getString("msg");
                    MessageUtil.showMessage(activity, message);
                }
            } else {
                dismissProgressDialog();
                String message = jsonObject.getString("msg");
                MessageUtil.showMessage(activity, message);
            }
        } catch (JSONException e) {
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Does nothing while still offline, so the no-internet screen stays until a retry finds a
     * connection.
     */
    private void onRetryClick(View view) {
        if (networkChecker.isConnected()) {
            setupView();
        }
    }

    private void onNoInternetBackClick(View view) {
        onBackPressed();
    }

    /**
     * The adapter is rebuilt on every call over the freshly read list, and onItemClick indexes
     * that same list.
     */
    private void showCategories() {
        this.categories = Global.localDatabase.getCategories(FrameSettings.frameType);

        if (this.categories != null && this.categories.size() > 0) {
            findViewById(R.id.txtMsg).setVisibility(View.GONE);

            categoryAdapter = new CategoryAdapter(this.categories, context, thumbWidth, thumbHeight, this::onItemClick);
            categoryRecyclerView.setAdapter(categoryAdapter);
        } else {
            findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
        }

        LinearLayout llAds = findViewById(R.id.llAds);

        // The banner is requested only when an ad config exists and there is something to show;
        // otherwise its frame is hidden.
        if (Global.adConfig != null && this.categories != null && this.categories.size() > 0) {
            showAdaptiveBanner(llAds);
        } else {
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        }
    }

    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.btnRefresh).setOnClickListener(this::onRetryClick);
        findViewById(R.id.llBack).setOnClickListener(this::onNoInternetBackClick);
    }

    @Override
    public void onItemClick(int position) {
        // A null item at the position is ignored without a message.
        if (this.categories != null && position <= this.categories.size()) {
            Category item = this.categories.get(position);

            if (item != null) {
                // These values must be set before openSubCategory, which reads them for the
                // analytics event and the intent extra.
                FrameSettings.categoryName = item.getName();
                FrameSettings.categoryId = item.getId();
                openSubCategory();
            }
        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
        }
    }

    public void loadBannerAd(LinearLayout container) {
        // Clears the container so it holds a single banner. The previous banner is destroyed and
        // the adView field replaced, so the lifecycle callbacks reach only the newest one.
        container.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        // Each failure increments adFailureCount and calls showBannerAdWithInterval again. With
        // frequency 3 and a count of 0, failures raise it to 1 and 2 and each retries; the third
        // raises it to 3, which resets it to 0 and stops.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adFailureCount++;
                showBannerAdWithInterval(container);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

        });
    }

    /**
     * On a no-fill error it falls back to the fixed-size banner path. Any other error requests the
     * adaptive banner again, until adFailureCount reaches the configured frequency.
     */
    public void loadAdaptiveBannerAd(LinearLayout container) {
        container.removeAllViews();
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(context);
        // Sized from the current screen width in dp, unlike the fixed BANNER size in loadBannerAd.
        AdSize adaptiveSize = getBannerAdSize();
        adView.setAdSize(adaptiveSize);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // With frequency 3, other errors raise the count to 1 and 2 and retry, and the
                // third resets it. The count carries over into the fixed-banner path if a no-fill
                // error follows.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    showBannerAdWithInterval(container);
                } else if (++adFailureCount < Global.adConfig.getFrequency()) {
                    showAdaptiveBanner(container);
                } else {
                    adFailureCount = 0;
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    /**
     * Posts form parameters to the URL built from lsr_cal, with a 20000 ms timeout and zero
     * retries. A network error only closes the dialog and shows no message.
     */
    public void requestCategories() {
        try {
            String serverUrl = AppUtil.buildUrl(getResources().getString(R.string.lsr_cal));
            if (!AppUtil.isEmpty(serverUrl)) {
                StringRequest category_request = new StringRequest(Request.Method.POST, serverUrl, this::parseCategoryResponse, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                    }
                }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("pub_name", getResources().getString(R.string.account_name));
                        param.put("app_package", getPackageName());
                        param.put("frame_type", String.valueOf(FrameSettings.frameType));
                        param.put("android_version", String.valueOf(FrameSettings.androidVersion));
                        return param;
                    }
                };

                // If the connection drops between loadCategories and here, nothing is queued and
                // the dialog stays open.
                if (networkChecker.isConnected()) {
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context);
                    }
                    category_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueue.add(category_request);
                }
            } else {
                dismissProgressDialog();
                MessageUtil.showMessage(activity, getResources().getString(R.string.no_url));
            }
        } catch (Exception ex) {
            dismissProgressDialog();
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Destroys the newest banner and stops the queue's dispatchers before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause and resume reach only the banner currently held in adView.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }


    /**
     * Does nothing offline. A count at or above the frequency is reset to 0 without loading;
     * otherwise a banner loads only when both ad flags are on and the decoded unit id is
     * non-empty. Exceptions, such as a null adConfig, are only printed.
     */
    public void showBannerAdWithInterval(LinearLayout container) {
        try {
            if (networkChecker.isConnected()) {
                if (adFailureCount >= Global.adConfig.getFrequency()) {
                    adFailureCount = 0;
                } else {
                    if (Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {
                        adUnitId = AppUtil.decode(getResources().getString(R.string.admob_banner) + screenName);
                        if (!AppUtil.isEmpty(adUnitId)) {
                            findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
                            loadBannerAd(container);
                        } else {
                            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not check adFailureCount; loadAdaptiveBannerAd's failure listener enforces the limit.
     */
    public void showAdaptiveBanner(LinearLayout container) {
        try {
            if (networkChecker.isConnected() && Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {
                adUnitId = AppUtil.decode(getResources().getString(R.string.admob_banner) + screenName);
                if (!AppUtil.isEmpty(adUnitId)) {
                    findViewById(R.id.llShowBanner).setVisibility(View.VISIBLE);
                    loadAdaptiveBannerAd(container);
                } else {
                    findViewById(R.id.llShowBanner).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
