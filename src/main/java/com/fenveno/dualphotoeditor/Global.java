/*
 * Application subclass that sets up process-wide static state at startup: network checker, local
 * database, storage paths, a CipherHelper and the API base URL decrypted from resources, and a
 * Volley queue. It then posts refreshAdsIfDue to the main loop. refreshAdsIfDue compares the
 * stored last sync time with now and calls fetchAdConfig when the interval has elapsed.
 * fetchAdConfig posts to the ads endpoint and stores the config, placements and promoted apps in
 * localDatabase, which activities read through these static fields.
 */
package com.fenveno.dualphotoeditor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.util.HttpRequester;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import core.AdConfig;
import core.CipherHelper;
import core.LocalDatabase;
import core.OurApp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends MultiDexApplication {

    /**
     * These three values build the CipherHelper; encodedKey decrypts to the leading part of
     * apiBaseUrl.
     */
    private String encodedKey = "42d782e86e9f1175d7bc36f2b0aa9f21301141f163bf43afde520b216a71ac14";
    private String secretKeyPart = "YOUR_KEY_16CHARS";
    private String secretIvPart = "YOUR_IV_16_CHARS";

    public static CipherHelper cipher;
    /**
     * Starts as a default instance; refreshAdsIfDue replaces it with the stored config and
     * fetchAdConfig with a new default before each request.
     */
    public static AdConfig adConfig = new AdConfig();

    public static String folderName, apiKey, apiBaseUrl;
    private static RequestQueue requestQueue;
    private static NetworkChecker networkChecker = null;
    private static Context appContext;
    String storageRoot;
    public static boolean debugMode, nonPersonalizedAds = false;
    public static String privateDirPath, sharedDirPath, appDataDir;

    /**
     * Set on each refresh and saved as the sync time with a fetched config, so both times share
     * the format used to parse them.
     */
    public static String lastRequestTime = "";
    public static String lastSyncTime = "";
    public static int syncIntervalMinutes = 0;

    public static LocalDatabase localDatabase;
    public static ArrayList<OurApp> ourApps = new ArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();

        try {
            networkChecker = new NetworkChecker(getApplicationContext());
            appContext = getApplicationContext();
            localDatabase = new LocalDatabase(getApplicationContext());

            // From Android 10 the app's internal files dir is used; below it, a path under
            // external storage ending in the package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storageRoot = appContext.getFilesDir().toString();
            } else {
                storageRoot = Environment.getExternalStorageDirectory().toString()
                        + getResources().getString(R.string.folder_path)
                        + getPackageName();
            }

            // Each directory name is prefixed with a dot under the storage root.
            privateDirPath = storageRoot + "/." + getResources().getString(R.string.f_path);
            sharedDirPath = storageRoot + "/." + getResources().getString(R.string.s_path);
            appDataDir = storageRoot + "/." + getResources().getString(R.string.account_name);
            File directoryDataPath = new File(appDataDir);

            if (!directoryDataPath.exists()) {
                directoryDataPath.mkdirs();
            }

            // Must be built before the decrypts below; both decrypted values are trimmed before
            // apiBaseUrl joins key and version.
            cipher = new CipherHelper(secretIvPart, secretKeyPart);
            String apiVersion = new String(cipher.decrypt(getResources().getString(R.string.api_ver)));
            apiKey = new String(cipher.decrypt(encodedKey));
            apiKey = apiKey.trim();
            apiBaseUrl = apiKey + apiVersion.trim();
            folderName = getResources().getString(R.string.folder);

            // Created only when online here; fetchAdConfig creates it lazily otherwise.
            if (networkChecker.isConnected()) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }

            // The ad-config sync runs once per start, from the main loop once the application is
            // set up; refreshAdsIfDue decides whether it is due.
            new Handler(Looper.getMainLooper()).post(() -> refreshAdsIfDue(getPackageName()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty lastSyncTime always fetches. Otherwise, with a sync at 10:00:00, a request at
     * 10:45:30 and a 60-minute interval, the difference is 45 minutes and nothing is fetched; at
     * 11:00:00 it is 60, which is due. Parse errors are only printed.
     */
    public static void refreshAdsIfDue(String packageName) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            lastRequestTime = df.format(calendar.getTime());

            adConfig = localDatabase.getLastSync();
            if (adConfig != null) {
                lastSyncTime = adConfig.getLastSyncTime();
                syncIntervalMinutes = adConfig.getSyncInterval();
            }

            if (lastSyncTime.isEmpty()) {
                fetchAdConfig(packageName);
            } else {
                Date requestDate = df.parse(lastRequestTime);
                Date syncDate = df.parse(lastSyncTime);
                long diff = requestDate.getTime() - syncDate.getTime();

                // Only positive differences become minutes. A sync time later than now stays a
                // negative millisecond value and never reaches the interval, which is clamped to
                // at least 0.
                if (diff > 0) {
                    diff = diff / (60 * 1000);
                }

                if (syncIntervalMinutes < 0) {
                    syncIntervalMinutes = 0;
                }
                if (diff >= syncIntervalMinutes) {
                    fetchAdConfig(packageName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts to the ads endpoint with the package name appended as a path segment; only the
     * database holds the result.
     */
    public static void fetchAdConfig(String packageName) {
        try {
            String serverUrl = AppUtil.buildUrl(appContext.getResources().getString(R.string.ads));
            String adsUrl = serverUrl + "/" + packageName;
            adConfig = new AdConfig();

            StringRequest adsRequest = new StringRequest(Request.Method.POST, adsUrl, response -> {
                HttpRequester httpRequester = new HttpRequester();
                httpRequester.setResponse(response);

                try {
                    JSONObject jsonObject = new JSONObject(httpRequester.getResponse());

                    // Any other success value is ignored. A missing key throws and the exception
                    // is only printed.
                    if (jsonObject.getInt("success") == 1) {
                        JSONObject result_object = jsonObject.getJSONObject("result");
                        localDatabase.saveConfig(result_object, lastRequestTime);

                        JSONArray placement_list = result_object.getJSONArray("placement_list");
                        if (placement_list != null && placement_list.length() != 0) {
                            for (int i = 0; i < placement_list.length(); i++) {
                                JSONObject c = placement_list.getJSONObject(i);
                                localDatabase.savePlacement(c);
                            }
                        }

                        // Read from the top-level object, not "result". Stored apps are cleared
                        // only when the new list is non-empty, and each is saved with its index as
                        // position.
                        JSONArray app_list = jsonObject.getJSONArray("app_list");
                        if (app_list != null && app_list.length() != 0) {
                            localDatabase.clearApps();
                            for (int i = 0; i < app_list.length(); i++) {
                                JSONObject app = app_list.getJSONObject(i);
                                localDatabase.saveApp(app, i);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, error -> {

            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> param = new HashMap<>();
                    param.put("app_package", packageName);
                    param.put("no_apps", "4");
                    param.put("is_multiple_select", "true");
                    param.put("android_version", String.valueOf(FrameSettings.androidVersion));
                    return param;
                }
            };

            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(appContext);
                }
                requestQueue.add(adsRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads; both banner loaders in
     * CategoryActivity add it when nonPersonalizedAds is set.
     */
    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
