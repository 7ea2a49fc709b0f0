// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config),
// written for this project: keeps the defaults parsed from the app's XML resource and answers from
// them; a fetch always fails because there is no server.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers getBoolean/getString from the defaults given through setDefaultsAsync. Missing keys give false and
 * "".
 */
public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Sets the config settings.
     */
    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // This stub only stores the settings and returns nothing, while the real
        // setConfigSettingsAsync returns a Task and applies the settings to later fetches.
        this.settings = settings;
    }

    /**
     * Reads the defaults from an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}, replacing
     * the ones held before.
     */
    public synchronized void setDefaultsAsync(int xmlResId) {
        // This stub reads the XML at once on the calling thread and returns nothing, while the
        // real setDefaultsAsync returns a Task.
        Context context = applicationContext();
        if (context == null) {
            Log.w(TAG, "no application context, defaults not read");
            return;
        }
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key.trim(), value != null ? value : "");
                    }
                    tag = null;
                }
                event = parser.next();
            }
            defaults.clear();
            defaults.putAll(read);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            parser.close();
        }
    }

    /**
     * "true", "1", "yes", "y" and "on" (any case) count as true; anything else, or a missing key,
     * as false.
     */
    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) {
            return false;
        }
        // "t" counts as false in this stub, unlike the real getBoolean, which also takes it as
        // true.
        switch (value.trim().toLowerCase(java.util.Locale.ROOT)) {
            case "true":
            case "1":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /**
     * Completes unsuccessfully at once: there is no server to fetch from.
     */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        return Tasks.forException(new Exception("no remote config server"));
    }

    /**
     * Activates fetched values. Nothing is ever fetched, so nothing changes and it returns false.
     */
    public boolean activate() {
        // The real activate returns a Task of Boolean rather than a plain boolean.
        return false;
    }

    /**
     * The running application, read through ActivityThread.currentApplication() (works on devices
     * and under Robolectric), so the callers need not pass a Context.
     */
    private static Context applicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
