/*
 * Drives the home activity from its launcher intent under Robolectric and checks what each home
 * entry does. Results are read from the newest shown dialog, the next started activity's intent,
 * and the shared Global fields. setUp resets Global.nonPersonalizedAds and FrameSettings.frameType
 * before building the activity, because those statics outlive a single test. Every interaction
 * goes through click, which performs the click and then drains the main looper, so dialogs, posted
 * work and started intents exist before the asserts read them. Tests that depend on the share link
 * or the ad frequency set Global.adConfig themselves.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import core.AdConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's entries as the launcher opens them: consent, privacy policy, share, rate,
 * games, and ads with the stand-in's no-fill.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {
    /**
     * Expected listing link: the rate entry and the share fallback must both produce exactly this
     * string.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.fenveno.dualphotoeditor";
    private AgreementActivity home;

    @Before
    public void setUp() {
        // Runs before the activity is built, so anything the activity starts while it is created
        // already sees this setup.
        TestSupport.pointAppAtServer();
        Global.nonPersonalizedAds = false;
        FrameSettings.frameType = 1;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, resume and visible, so the consent form shown on start
        // exists when a test begins.
        home = Robolectric.buildActivity(AgreementActivity.class, launcher).setup().get();
        idle();
    }

    @Test
    public void consentFormOnStartSetsChoiceAndGdprReopensIt() {
        // The form is the newest dialog because setUp showed it; pressing its negative button must
        // turn non-personalized ads on.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        click(form.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(Global.nonPersonalizedAds);

        View gdpr = home.findViewById(R.id.llGDPRPolicy);
        assertEquals(View.VISIBLE, gdpr.getVisibility());
        click(gdpr);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The GDPR entry builds a new dialog object rather than showing the first one again.
        assertNotSame(form, again);
        // Positive turns the flag back off, so each answer writes the flag both ways.
        click(again.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(Global.nonPersonalizedAds);
    }

    @Test
    public void privacyPolicyShowsLicenseAsHtml() {
        click(home.findViewById(R.id.llPrivacyPolicy));
        TextView html = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtHTML);
        String text = html.getText().toString();
        assertTrue(text, text.contains("Dual Photo Editor edits your photos on your device."));
        // The view must hold rendered HTML, so any "<" left in the text means tags were shown as
        // plain text.
        assertFalse(text, text.contains("<"));
    }

    @Test
    public void shareUsesConfigLinkElseStoreLink() throws Exception {
        Global.localDatabase.saveConfig(new JSONObject("{\"share_link\":\"https://example.test/dpe\","
                + "\"frequency\":3}"), "2024-01-01 10:00:00");
        // The link is read back through getLastSync, so the share text comes from the stored row,
        // not from the JSON object built above.
        Global.adConfig = Global.localDatabase.getLastSync();
        assertShared("https://example.test/dpe");
        // An empty AdConfig carries no share link, so the share text must fall back to the store
        // listing.
        Global.adConfig = new AdConfig();
        assertShared(STORE);
    }

    @Test
    public void rateOpensStoreListing() {
        click(home.findViewById(R.id.llRateApp));
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE, view.getDataString());
    }

    @Test
    public void gamesShownFromDefaultsAndOpenInCustomTab() {
        // No config has been saved in this test, so the games entry is visible from defaults
        // alone.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGamezop).getVisibility());
        click(home.findViewById(R.id.btnGamezop));
        Intent tab = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.gamezop.com/", tab.getDataString());
        // The fixed package and the session extra show that the link opens as a custom tab, not as
        // a plain view intent.
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void noFillAdsCapBannerRetriesAndNavigationGoesOn() {
        // The config sync finishes after launch, so the test waits for the stored row; its
        // frequency of 3 bounds the banner count checked below.
        TestSupport.waitUntil("ad config sync", () -> Global.localDatabase.getLastSync() != null);
        Global.adConfig = Global.localDatabase.getLastSync();
        assertEquals(3, Global.adConfig.getFrequency());
        // A one-element array lets the anonymous listener increment a counter declared in this
        // method.
        int[] banners = {0};
        // Counts every banner put in llAds, from the moment CategoryActivity's layout exists.
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // onActivityPostCreated runs after onCreate, so llAds is already inflated;
                    // activities without it are skipped.
                    public void onActivityPostCreated(Activity a, Bundle b) {
                        ViewGroup ads = a.findViewById(R.id.llAds);
                        if (ads != null) {
                            ads.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                                public void onChildViewAdded(View p, View c) {
                                    // Throwing past 20 ends a banner retry loop that is never
                                    // capped, instead of letting the test run on.
                                    if (++banners[0] > 20) throw new AssertionError("banner retries not capped");
                                }
                                public void onChildViewRemoved(View p, View c) { }
                            });
                        }
                    }
                    public void onActivityCreated(Activity a, Bundle b) { }
                    public void onActivityStarted(Activity a) { }
                    public void onActivityResumed(Activity a) { }
                    public void onActivityPaused(Activity a) { }
                    public void onActivityStopped(Activity a) { }
                    public void onActivitySaveInstanceState(Activity a, Bundle b) { }
                    public void onActivityDestroyed(Activity a) { }
                });

        click(home.findViewById(R.id.llPhotoEditor));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent, so the test builds CategoryActivity from
        // that intent itself.
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        RecyclerView list = categories.findViewById(R.id.rv_category);
        TestSupport.waitUntil("categories", () -> list.getAdapter() != null);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // One adaptive banner, then fixed banners until the third failure (frequency 3).
        assertEquals(4, banners[0]);
        assertEquals(0, categories.adFailureCount);

        // Back on home starts ExitActivity, so leaving the app goes through the exit screen.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
    }

    /**
     * The share text must be msg_share_app followed by the link, with whitespace around the link
     * trimmed; the send intent sits inside the chooser as EXTRA_INTENT.
     */
    private void assertShared(String link) {
        String msg = home.getString(R.string.msg_share_app);
        click(home.findViewById(R.id.llShare));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(msg));
        assertEquals(link, text.substring(msg.length()).trim());
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Robolectric's paused main looper keeps posted work queued until idle() runs it, which is why
     * every click is followed by a call to this method.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
