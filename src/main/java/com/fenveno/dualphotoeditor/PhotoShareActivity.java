/*
 * onCreate wires the buttons, then turns the "filename" extra into shareUri, either by looking the
 * name up in the media store or by wrapping an existing file through FileProvider. When that works
 * the picture is shown; otherwise a not-found message appears. onShareClick later sends shareUri
 * in a chooser with read access granted. Any exception in onCreate is logged and reported to
 * Crashlytics, leaving the screen partly set up.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * Shows a saved picture and shares it. The picture comes as the extra "filename": with
 * "chooseType" 1 (Android 10 and later) it is the picture's display name in the media store, with
 * "choice" 1 (earlier versions) its full file path, shared through the app's FileProvider.
 */
public class PhotoShareActivity extends Activity {

    Context context;
    Activity activity;
    /**
     * Content Uri of the picture, null when it was not found.
     */
    Uri shareUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            context = this;
            activity = this;
            setContentView(R.layout.activity_photo_share);

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.screen_share_title));
            txtSubtitle.setText(getResources().getString(R.string.screen_share_subtitle));
            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);
            findViewById(R.id.btnShare).setOnClickListener(this::onShareClick);

            String fileName = getIntent().getStringExtra("filename");
            Uri imageUri = null;
            // chooseType is tested first, so when both flags are 1 the media store lookup wins.
            if (fileName != null && getIntent().getIntExtra("chooseType", 0) == 1) {
                shareUri = findInMediaStore(fileName);
                imageUri = shareUri;
            } else if (fileName != null && getIntent().getIntExtra("choice", 0) == 1) {
                File file = new File(fileName);
                if (file.exists()) {
                    // The authority is the package name plus the suffix from FrameSettings, e.g.
                    // package a.b gives a.b.fileprovider; a file outside the provider's configured
                    // paths makes this call throw into the outer catch.
                    shareUri = FileProvider.getUriForFile(this, getPackageName() + FrameSettings.providerAuthoritySuffix, file);
                    // The screen shows the file directly, while other apps get the content Uri.
                    imageUri = Uri.fromFile(file);
                }
            }
            // This branch is also reached with no extra, with neither flag set, or when the file
            // is missing.
            if (shareUri == null) {
                MessageUtil.showMessage(activity, getResources().getString(R.string.screen_share_not_found));
            } else {
                showPicture(imageUri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * A picture that cannot be decoded leaves the view empty; sharing still works.
     */
    private void showPicture(Uri imageUri) {
        try {
            ImageView imgShare = findViewById(R.id.imgShare);
            imgShare.setImageURI(imageUri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks the picture up by its display name in the media store's images. Returns its content
     * Uri, or null when no row has that name.
     */
    private Uri findInMediaStore(String displayName) {
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DISPLAY_NAME + " = ?";
        String[] args = {displayName};
        // try-with-resources closes the cursor; query can return null, which the next check
        // handles.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, null)) {
            // Only the first matching row is used when several pictures share the name; a failed
            // query is logged and counts as not found.
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private void onShareClick(View view) {
        if (shareUri == null) {
            MessageUtil.showMessage(activity, getResources().getString(R.string.screen_share_not_found));
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed, whatever the picture's actual format.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Lets the chosen app open the content Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(share, getResources().getString(R.string.screen_share_via)));
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the chooser, the failure is only logged.
            ex.printStackTrace();
        }
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
