/*
 * Lists the pictures the editor saved and opens one when it is tapped. Each onResume calls
 * loadPictures. On Android 10 and later it fills the parallel images and imageNames lists from a
 * media store query and wraps images in an ImageGridAdapter. On older versions it fills the static
 * fileList from a folder listing, which FileGridAdapter reads. Every load clears its lists first,
 * so grid position n always maps to index n of the list that onFileClick reads.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;


import com.fenveno.dualphotoeditor.r1.FileGridAdapter;
import com.fenveno.dualphotoeditor.r1.ImageGridAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * My Work: the pictures the editor saved, newest first, in a grid. From Android 10 they are the
 * media store's images under the app's folder; earlier, the files of the app_path folder on
 * external storage. A tap opens the picture in PhotoShareActivity with the extras the editor
 * sends after saving.
 */
public class ViewFilesActivity extends Activity {

    /**
     * Paths of the saved pictures before Android 10; FileGridAdapter reads this list.
     */
    public static ArrayList<String> fileList = new ArrayList<>();

    /**
     * Set to this in onCreate and handed to the adapters and to the Intent of a tap.
     */
    Context context;
    GridView gridFiles;
    TextView txtMsg;
    /**
     * Android 10 and later: the pictures' content Uris and, at the same positions, their display
     * names.
     */
    private final ArrayList<Image> images = new ArrayList<>();
    private final ArrayList<String> imageNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Kept as a field so the grid adapters and the tap Intent, built outside onCreate, can
            // use this activity.
            context = this;
            setContentView(R.layout.activity_view_files);

            TextView txtTitle = findViewById(R.id.txtTitle);
            TextView txtSubtitle = findViewById(R.id.txtSubtitle);
            txtTitle.setText(getResources().getString(R.string.screen_my_work_title));
            txtSubtitle.setText(getResources().getString(R.string.screen_my_work_subtitle));
            // The back row behaves like the system back button.
            findViewById(R.id.llBack).setOnClickListener(this::onBackButtonClick);

            txtMsg = findViewById(R.id.txtMsg);
            gridFiles = findViewById(R.id.gridFiles);
            // Taps reach onFileClick with the grid position, which indexes the same lists the
            // adapter was built from.
            gridFiles.setOnItemClickListener(this::onFileClick);
        } catch (Exception ex) {
            // If setup fails before gridFiles or txtMsg is set, loadPictures throws in onResume,
            // and that catch reports it too.
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The list is read again each time the screen shows, so a picture saved meanwhile appears.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            loadPictures();
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    private void loadPictures() {
        int count;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            loadFromMediaStore();
            // A new adapter is set on every load, so the grid always shows the list just read.
            gridFiles.setAdapter(new ImageGridAdapter(context, images));
            count = images.size();
        } else {
            loadFromFolder();
            // FileGridAdapter gets no list here; it reads the static fileList that loadFromFolder
            // has just filled.
            gridFiles.setAdapter(new FileGridAdapter(context));
            count = fileList.size();
        }
        txtMsg.setText(getResources().getString(R.string.screen_my_work_empty));
        // The empty message shows only when the load found no picture; otherwise it is removed
        // from the layout.
        txtMsg.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Queries the media store's images whose relative path holds the app's folder name.
     */
    private void loadFromMediaStore() {
        // Both lists are cleared first so that a second onResume does not append the same pictures
        // again.
        images.clear();
        imageNames.clear();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        String selection = MediaStore.Images.Media.RELATIVE_PATH + " LIKE ?";
        // The folder name is wrapped in % wildcards, so any relative path that contains it
        // matches, wherever it appears in the path.
        String[] args = {"%" + getResources().getString(R.string.app_path) + "%"};
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, sortOrder)) {
            // A null cursor leaves both lists empty, so the grid is empty and the empty message
            // shows.
            if (cursor == null) {
                return;
            }
            // getColumnIndexOrThrow throws when a column is missing; onResume catches and reports
            // that.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                // The content Uri is the images collection Uri with the row's _ID appended.
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn));
                images.add(new Image(contentUri));
                // The name goes in at the same index as its Uri, which keeps the two lists
                // parallel for onFileClick.
                imageNames.add(cursor.getString(nameColumn));
            }
        }
    }

    /**
     * Lists the image files of the app_path folder, newest first.
     */
    @SuppressWarnings("deprecation")
    private void loadFromFolder() {
        fileList.clear();
        // The folder sits directly under the root of external storage.
        File folder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_path));
        File[] files = folder.listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
        });
        // listFiles returns null when the folder does not exist or cannot be read; fileList then
        // stays empty.
        if (files == null) {
            return;
        }
        // Newest first: with b modified at 200 and a at 100, Long.compare(200, 100) is positive,
        // so a sorts after b.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            fileList.add(file.getAbsolutePath());
        }
    }

    private void onFileClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, PhotoShareActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A position beyond the current list, e.g. after a reload shrank it, opens nothing.
            if (position >= imageNames.size()) {
                return;
            }
            // On Android 10 and later the display name is sent, not a path, with the extra
            // chooseType set to 1.
            intent.putExtra("filename", imageNames.get(position));
            intent.putExtra("chooseType", 1);
        } else {
            if (position >= fileList.size()) {
                return;
            }
            // Before Android 10 the absolute file path is sent, with the extra choice set to 1.
            intent.putExtra("filename", fileList.get(position));
            intent.putExtra("choice", 1);
        }
        startActivity(intent);
    }

    private void onBackButtonClick(View view) {
        onBackPressed();
    }
}
