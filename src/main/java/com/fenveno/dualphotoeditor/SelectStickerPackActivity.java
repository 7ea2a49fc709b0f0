/*
 * Works in three steps. loadPacks reads the downloaded packs and opens the first one, onPackClick
 * swaps the sticker grid to the tapped pack, and onStickerClick finds or downloads the sticker
 * file and returns its path to the caller with RESULT_OK. Around the store, onStoreClick snapshots
 * the package fields of FrameSettings and onActivityResult restores them before rereading the
 * packs. The packs and stickers lists always match what the two grids show.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenveno.dualphotoeditor.r1.StickerAdapter;
import com.fenveno.dualphotoeditor.r1.StickerPackAdapter;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import common.AppUtil;
import model.Sticker;
import model.StickerPack;

import java.io.File;
import java.util.ArrayList;

/**
 * Sticker picker, opened by the editor for result (request code 8). It lists the downloaded
 * sticker packs; a tap on a pack shows its stickers, and a tap on a sticker makes sure the
 * sticker's file is cached where StickerAdapter caches it and hands its path back in "imgPath".
 * The store button opens StickerStoreActivity, and its return rereads the packs.
 */
public class SelectStickerPackActivity extends Activity {

    /**
     * Request code of the sticker store.
     */
    static final int REQUEST_STICKER_STORE = 9;

    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    int packItemWidth;
    /**
     * Cell sizes computed once in onCreate from the screen width.
     */
    int stickerItemWidth;

    private RecyclerView packRecyclerView;
    private RecyclerView stickerRecyclerView;
    private TextView txtMsg;
    /**
     * These lists back the two grids; the click callbacks index into them, so each is replaced
     * together with its adapter.
     */
    private ArrayList<StickerPack> packs;
    private ArrayList<Sticker> stickers;

    /**
     * The store changes the package fields of FrameSettings, which the editor's frames still
     * need; they are kept here while the store is open and put back on its return.
     */
    private String savedPackageId, savedPackageName, savedPackageFolder, savedPackageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            setContentView(R.layout.activity_select_sticker_pack);

            // Fills FrameSettings.screenWidth, which the sizes below need.
            AppUtil.init();
            // Packs: a horizontal row of covers a quarter of the screen wide. Stickers: three
            // columns, each the screen width divided by 3.3.
            packItemWidth = (int) (FrameSettings.screenWidth / 4.4);
            stickerItemWidth = (int) (FrameSettings.screenWidth / 3.3);

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.screen_stickers_title));
            txtSubtitle.setText(getResources().getString(R.string.screen_stickers_subtitle));
            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);
            findViewById(R.id.btnStickerStore).setOnClickListener(this::onStoreClick);

            txtMsg = findViewById(R.id.txtMsg);

            packRecyclerView = findViewById(R.id.rv_sticker_pack);
            packRecyclerView.setItemAnimator(new DefaultItemAnimator());
            packRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            stickerRecyclerView = findViewById(R.id.rv_stickers);
            stickerRecyclerView.setItemAnimator(new DefaultItemAnimator());
            stickerRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            loadPacks();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reads the downloaded packs from the database and shows the first pack's stickers. With none
     * downloaded, the message says so and the store button stays the way to get some.
     */
    private void loadPacks() {
        packs = Global.localDatabase.getDownloadedStickerPacks();
        if (packs != null && packs.size() > 0) {
            txtMsg.setVisibility(View.GONE);
            packRecyclerView.setVisibility(View.VISIBLE);
            stickerRecyclerView.setVisibility(View.VISIBLE);
            // Width and height are both packItemWidth, so the covers are square.
            packRecyclerView.setAdapter(new StickerPackAdapter(packs, context, packItemWidth, packItemWidth, this::onPackClick));
            // Preselects the first pack; the size check above makes index 0 valid.
            onPackClick(0);
        } else {
            txtMsg.setText(getResources().getString(R.string.screen_stickers_none));
            txtMsg.setVisibility(View.VISIBLE);
            packRecyclerView.setVisibility(View.GONE);
            stickerRecyclerView.setVisibility(View.GONE);
            // Clearing stickers and both adapters makes taps do nothing after the last pack was
            // removed in the store.
            stickers = null;
            packRecyclerView.setAdapter(null);
            stickerRecyclerView.setAdapter(null);
        }
    }

    /**
     * Called by StickerPackAdapter: shows the stickers of the tapped pack.
     */
    public void onPackClick(int position) {
        // Out-of-range positions from a stale adapter are ignored.
        if (packs == null || position < 0 || position >= packs.size()) {
            return;
        }
        StickerPack pack = packs.get(position);
        // The new list and its adapter replace the old ones together, so later sticker positions
        // refer to this pack.
        stickers = Global.localDatabase.getStickers(pack.getId());
        stickerRecyclerView.setAdapter(new StickerAdapter(stickers, context, stickerItemWidth, this::onStickerClick));
    }

    /**
     * Called by StickerAdapter: returns the tapped sticker's cached file, downloading it first
     * when it is missing or under 1 KB.
     */
    public void onStickerClick(int position) {
        if (stickers == null || position < 0 || position >= stickers.size()) {
            return;
        }
        Sticker sticker = stickers.get(position);
        // The path is the shared folder, then a hidden folder named after STICKER_FOLDER, then the
        // sticker's name, e.g. name a.png gives <shared>/.stickers/a.png; stickers with equal
        // names share one file.
        final File file = new File(Global.sharedDirPath + "/." + FrameSettings.STICKER_FOLDER + "/" + sticker.getName());
        // Same rule as StickerAdapter: whole kilobytes, so a file under 1024 bytes is not cached.
        if (file.exists() && file.length() / 1024 > 0) {
            returnSticker(file);
            return;
        }
        final String url;
        try {
            // The stored path is decrypted with Global.cipher, turned into text with the default
            // charset, trimmed and made into a full address; any failure shows the error and opens
            // no dialog.
            url = AppUtil.buildImageUrl(new String(Global.cipher.decrypt(sticker.getEncryptedPath())).trim());
        } catch (Exception ex) {
            ex.printStackTrace();
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.wait_msg));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the user waits for the callback below, which always
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The callback checks the file itself rather than any download result.
        AppUtil.cacheImage(context, FrameSettings.THUMB_CACHE_KEY, file, url, () -> {
            dismissProgressDialog();
            // A small file already there still serves when the download failed.
            if (file.exists() && file.length() > 0) {
                returnSticker(file);
            } else {
                MessageUtil.showMessage(activity, getResources().getString(R.string.msg_error));
            }
        });
    }

    private void returnSticker(File file) {
        Intent data = new Intent();
        data.putExtra("imgPath", file.getAbsolutePath());
        // The caller reads the path from "imgPath"; finish closes the picker at once.
        setResult(RESULT_OK, data);
        finish();
    }

    private void onStoreClick(View view) {
        // The snapshot is taken just before the store opens, so the restore brings back exactly
        // these values.
        savedPackageId = FrameSettings.packageId;
        savedPackageName = FrameSettings.packageName;
        savedPackageFolder = FrameSettings.packageFolder;
        savedPackageTitle = FrameSettings.packageTitle;
        startActivityForResult(new Intent(context, StickerStoreActivity.class), REQUEST_STICKER_STORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The store reports no result; whatever it downloaded or removed is read back here.
        if (requestCode == REQUEST_STICKER_STORE) {
            // Any return from the store, including back with no result, restores the fields and
            // reloads the packs.
            FrameSettings.packageId = savedPackageId;
            FrameSettings.packageName = savedPackageName;
            FrameSettings.packageFolder = savedPackageFolder;
            FrameSettings.packageTitle = savedPackageTitle;
            try {
                loadPacks();
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    private void dismissProgressDialog() {
        // Skipped on a finishing activity, or when no download was ever started.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
