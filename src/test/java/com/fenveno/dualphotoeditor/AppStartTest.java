/*
 * Robolectric tests that drive AgreementActivity as the home screen and ExitActivity as the exit
 * screen, against the server that TestSupport points the app at. setUp resets the shared Global
 * statics, and startHome then waits on the local database until the background sync has stored the
 * config and the two listed apps. The tests check what the start creates, what the sync writes,
 * when refreshAdsIfDue fetches again, and how the exit screen's result codes decide whether home
 * finishes.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import core.AdConfig;
import core.OurApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the ad-config sync and its interval rule, and the exit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The share link that the synced config must hold; it is compared as an exact string, so any
     * change in the server's answer makes the first test fail.
     */
    private static final String SHARE_LINK = "https://play.google.com/store/apps/details?id=com.fenveno.dualphotoeditor";

    @Before
    public void setUp() {
        // This runs before any activity is built, because home starts its sync as soon as it is
        // set up.
        TestSupport.pointAppAtServer();
        // App statics outlive the previous test's application (a real start begins with them empty).
        Global.lastSyncTime = "";
        // Resetting both statics keeps each test's outcome independent of the order in which the
        // tests run.
        Global.ourApps = new ArrayList<>();
    }

    /**
     * Builds and sets up home, then blocks until the database holds exactly two apps, which shows
     * the background sync has finished; every test that needs synced data starts here.
     */
    private static AgreementActivity startHome() {
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TestSupport.waitUntil("apps synced", () -> Global.localDatabase.getOurApps().size() == 2);
        return home;
    }

    @Test
    public void startMakesFoldersDatabaseHomeChannelAndSyncs() {
        // Home is built directly rather than through startHome, so the folder, database, layout
        // and channel checks run first and the sync is awaited only at the end.
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(new File(Global.appDataDir).isDirectory());
        assertNotNull(Global.localDatabase);
        assertEquals(home.getString(R.string.folder), Global.folderName);
        for (int id : new int[]{R.id.llPhotoEditor, R.id.llMyWork, R.id.llShare, R.id.llRateApp, R.id.llPrivacyPolicy}) {
            assertTrue(home.findViewById(id).isShown());
        }
        NotificationManager nm = home.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(home.getString(R.string.default_notification_channel_id)));
        // getLastSync stays null until the sync has saved a config, so this wait is what makes the
        // share-link read below reliable.
        TestSupport.waitUntil("config synced", () -> Global.localDatabase.getLastSync() != null);
        assertEquals(SHARE_LINK, Global.localDatabase.getLastSync().getShareLink());
    }

    @Test
    public void syncStoresConfigPlacementsAndApps() {
        startHome();
        AdConfig config = Global.localDatabase.getLastSync();
        assertTrue(config.isAdsEnabled() && config.isBannerEnabled() && config.isInterstitialEnabled()
                && config.isNativeEnabled());
        assertEquals(60, config.getSyncInterval());
        assertEquals(3, config.getFrequency());
        assertFalse(config.getLastSyncTime().isEmpty());
        ArrayList<String> placements = new ArrayList<>();
        // The placement rows are read with raw SQL. Ordering by placement_id gives them in stored
        // order, which is expected to be banner, interstitial, native.
        try (Cursor c = Global.localDatabase.getReadableDatabase()
                .rawQuery("SELECT placement_name FROM placements ORDER BY placement_id", null)) {
            while (c.moveToNext()) {
                placements.add(c.getString(0));
            }
        }
        assertEquals("[banner, interstitial, native]", placements.toString());
        ArrayList<OurApp> apps = Global.localDatabase.getOurApps();
        // The apps come back in the server's order, so each index is checked by name, and index 1
        // is also checked by package.
        assertEquals("Dual Collage", apps.get(0).getName());
        assertEquals("Dual Sketch", apps.get(1).getName());
        assertEquals("com.fenveno.dualsketch", apps.get(1).getPackage());
    }

    @Test
    public void syncIntervalRule() throws Exception {
        AgreementActivity home = startHome();
        String pkg = home.getPackageName();
        // Both stored times are written in this pattern; refreshAdsIfDue reads the age of the last
        // sync from the stored text.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        JSONObject config = new JSONObject().put("sync_interval", 60);
        // Both ages are measured from this one captured now, so the 59- and 60-minute offsets
        // don't drift while the test runs.
        long now = System.currentTimeMillis();

        // One minute short of the interval: no fetch (fetchAdConfig would reset Global.adConfig
        // at once, and the cleared apps would come back).
        Global.localDatabase.clearApps();
        // 59 * 60000L is 3,540,000 ms, one minute short of the 3,600,000 ms that the interval of
        // 60 stands for.
        Global.localDatabase.saveConfig(config, df.format(new Date(now - 59 * 60000L)));
        Global.refreshAdsIfDue(pkg);
        // This is checked right after the call returns, so a non-empty value shows that no fetch
        // began.
        assertFalse(Global.adConfig.getLastSyncTime().isEmpty());
        // The condition is always true, so this only gives queued work a turn before the check
        // that the cleared apps stayed cleared.
        TestSupport.waitUntil("idle", () -> true);
        assertTrue(Global.localDatabase.getOurApps().isEmpty());

        // Exactly at the interval: fetches again.
        Global.localDatabase.saveConfig(config, df.format(new Date(now - 60 * 60000L)));
        Global.refreshAdsIfDue(pkg);
        // At exactly 60 minutes the sync counts as due, so the boundary is inclusive and both apps
        // come back.
        TestSupport.waitUntil("apps fetched again", () -> Global.localDatabase.getOurApps().size() == 2);
    }

    @Test
    public void backOpensExitScreenAndExitClosesHome() {
        AgreementActivity home = startHome();
        // Back does not finish home; it starts the exit screen for a result, with request code 5.
        home.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        assertEquals(ExitActivity.class.getName(), started.intent.getComponent().getClassName());

        // The exit screen is built from the same intent that home sent, so it starts exactly as
        // home started it.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        // Runs queued main-looper work so the app list is bound and laid out before its children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = exit.findViewById(R.id.recycler_view_our_apps);
        assertEquals(2, list.getAdapter().getItemCount());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that have been laid out are read; both rows fit on screen, so both
            // names appear.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_category_name)).getText().toString());
        }
        assertEquals("[Dual Collage, Dual Sketch]", names.toString());

        exit.findViewById(R.id.btnExit).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        Intent result = shadowOf(exit).getResultIntent();
        // Exit answers RESULT_OK with code 11; home finishes itself when it receives this.
        assertEquals("11", result.getStringExtra("code"));
        // Robolectric does not pass a finished activity's result back to its caller by itself, so
        // the result is delivered by hand.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitScreenBackKeepsHomeAndMoreAppsOpensDeveloperPage() {
        AgreementActivity home = startHome();
        // Offline: home still opens the exit screen, which shows no app list.
        TestSupport.goOffline();
        home.onBackPressed();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, started.intent).setup().get();
        assertNull(((RecyclerView) exit.findViewById(R.id.recycler_view_our_apps)).getAdapter());

        exit.findViewById(R.id.moreapp).performClick();
        Intent view = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The developer page link ends with the account_name string resource.
        assertEquals("https://play.google.com/store/apps/developer?id=" + exit.getString(R.string.account_name),
                view.getDataString());

        exit.findViewById(R.id.llBack).performClick();
        assertTrue(exit.isFinishing());
        Intent result = shadowOf(exit).getResultIntent();
        // Back on the exit screen answers code 12, and home stays open when it receives it.
        assertEquals("12", result.getStringExtra("code"));
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertFalse(home.isFinishing());
    }
}
