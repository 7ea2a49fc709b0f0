/*
 * Shows an exit confirmation screen that reports the user's choice to the launching activity. The
 * exit button finishes with a "code" extra of "11" and back finishes with "12", both under
 * RESULT_OK. When online, it also shows a two-column grid of promoted apps taken from
 * Global.ourApps, loading them from the local database if the list is empty. A link opens the
 * developer page on the Play Store.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ExitActivity extends Activity {
    private RecyclerView appRecyclerView;
    private RecyclerView.Adapter appAdapter;
    /**
     * Cell size for the app grid, e.g. 1080 / 2.4 = 450 px.
     */
    int itemSize;

    NetworkChecker networkChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit);

        TextView txtTitle, txtSubtitle;
        txtTitle = findViewById(R.id.txtTitle);
        txtSubtitle = findViewById(R.id.txtSubtitle);

        txtTitle.setText(getResources().getString(R.string.title_exit));
        txtSubtitle.setText(getResources().getString(R.string.msg_exit));

        findViewById(R.id.llBack).setOnClickListener(this::onBackClick);

        networkChecker = new NetworkChecker(this);

        // The app list is filled and shown only when connected; offline, the grid stays empty.
        if (networkChecker.isConnected()) {
            // Resetting null to an empty list lets the next check load from the database whenever
            // nothing is cached in memory.
            if (Global.ourApps == null) {
                Global.ourApps = new ArrayList<>();
            }
            if (Global.ourApps != null && Global.ourApps.size() <= 0) {
                Global.ourApps = Global.localDatabase.getOurApps();
            }
            if (Global.ourApps != null && Global.ourApps.size() > 0) {
                loadOurApps();
            }
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        findViewById(R.id.btnExit).setAnimation(animation);
        findViewById(R.id.btnExit).setOnClickListener(this::onExitClick);

        findViewById(R.id.moreapp).setOnClickListener(this::onMoreAppsClick);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * finish comes first so the fade transition applies to this activity closing.
     */
    private void onExitClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("code", "11");
        setResult(RESULT_OK, intent);
        finish();

        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void onMoreAppsClick(View view) {
        try {
            // The developer page is addressed by the account_name string; a missing handler or a
            // bad intent is caught and reported.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.account_name)));
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void loadOurApps() {
        try {
            itemSize = (int) (FrameSettings.screenWidth / 2.4);
            appRecyclerView = findViewById(R.id.recycler_view_our_apps);
            appRecyclerView.setHasFixedSize(true);
            appRecyclerView.setItemAnimator(new DefaultItemAnimator());
            RecyclerView.LayoutManager manager = new GridLayoutManager(getApplicationContext(), 2);
            appRecyclerView.setLayoutManager(manager);
            appAdapter = new OurAppAdapter(Global.ourApps, this, itemSize);
            appRecyclerView.setAdapter(appAdapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does not call super, so both the toolbar back button and the system back key finish with
     * code "12" rather than the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("code", "12");
        setResult(RESULT_OK, intent);
        finish();

        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
