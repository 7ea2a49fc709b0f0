/*
 * Lets the user place photos, text and image stickers over a decorative frame, then saves the
 * square result as a JPEG and opens PhotoShareActivity to share it. Frames come from the list held
 * by SelectFrameActivity. The current frame index, id, name and URL, the font index, and the text
 * color and pattern all live in static FrameSettings fields. Photos go on one StickerView, and
 * text and pack stickers on another. Sharing runs through startShareWithAd, which stores a pending
 * intent and may wait and show an interstitial ad; proceedPendingAction launches the stored intent
 * afterwards. Request codes 1, 2, 3 and 8 link each launch to its result or permission callback.
 */
package com.fenveno.dualphotoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.fenveno.dualphotoeditor.r1.FontAdapter;
import com.fenveno.dualphotoeditor.util.MessageUtil;
import com.fenveno.dualphotoeditor.util.NetworkChecker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import common.AppUtil;
import model.Frame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Both font callbacks, onItemClick and onItemSelected, store the chosen position in
 * FrameSettings.fontIndex and fetch that family through applyFontToSticker.
 */
public class PhotoFramesActivity extends Activity implements AdapterView.OnItemSelectedListener, FontAdapter.OnFontClickListener {

    /**
     * Static. launchCamera sets it to Global.appDataDir plus the temp file name. onActivityResult
     * overwrites it on Q and above, and below Lollipop, and then reads it to load the captured
     * picture.
     */
    public static String imagePath;
    /**
     * Static. It is reassigned from stickerViewNew.getCurrentSticker() before every color or font
     * change, so it only holds the latest text sticker that was picked.
     */
    private static TextSticker selectedTextSticker;
    private RecyclerView fontRecyclerView;
    private RecyclerView.Adapter fontAdapter;
    AppUtil imageUtils = null;
    String logTag = "PhotoFramesActivity";
    /**
     * Target file for the camera capture. An existing file is deleted before each capture, so a
     * failed capture cannot leave an older picture behind.
     */
    public File photoFile = null;
    String tempFileName = "temp.jpg";
    /**
     * Cache folder for downloaded frame images, built from Global.privateDirPath and a
     * dot-prefixed package folder. Each frame is cached under FrameSettings.frameName.
     */
    String photoFolder;
    private AdView adView = null;
    private InterstitialAd interstitialAd = null;
    Context context;
    Activity activity;
    /**
     * Counts failed banner loads against Global.adConfig.getFrequency(). It goes back to 0 once
     * the limit is reached.
     */
    int bannerRetryCount = 0;
    /**
     * enteredText outlives the dialog, so the Add Text dialog opens pre-filled with the last text
     * entered.
     */
    String enteredText, fontName;
    String[] fontNames;
    NetworkChecker networkUtil;
    String galleryPath;
    public Uri cameraUri, galleryUri;
    String bannerAdUnitId;
    String interstitialAdUnitId;
    /**
     * pendingIntent, pendingRequestCode and finishAfterAd describe the action deferred until the
     * ad flow ends. A request code above 0 means startActivityForResult is used, and 0 means
     * startActivity is used.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean finishAfterAd = false;
    /**
     * Set by checkInterstitialNeeded. When false, startShareWithAd skips the delay task and runs
     * the pending action at once.
     */
    Boolean needsInterstitial = true;
    /**
     * Created lazily by getFontHandler. Its looper is quit in onDestroy.
     */
    private Handler fontHandler = null;
    private FirebaseAnalytics analytics;
    /**
     * Holds the text stickers and sticker-pack images. Every color and font action reads its
     * current sticker.
     */
    private StickerView stickerViewNew;
    /**
     * Holds the photos from the camera and gallery. Only loadPhotoFromPath adds stickers to it.
     */
    private StickerView stickerViewPhoto;
    private TextSticker newTextSticker;
    /**
     * Becomes true once the share screen is started, and from then on onBackPressed skips the exit
     * warning. Adding text or opening the sticker picker sets it back to false.
     */
    private boolean shareStarted = false;
    File savedFile;
    public Typeface typeface;
    AppCompatImageView frameImage;
    ViewGroup galleryLayout;
    LinearLayout bottomBar, fontStyleBar, nextButton, prevButton;


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
        shareStarted = false;
        context = this;
        activity = this;
        imageUtils = new AppUtil();
        // Must be set before initEditor runs, because the frame cache lookups there and in
        // loadFrameInto build paths from it.
        photoFolder = Global.privateDirPath + "/." + FrameSettings.packageFolder;
        networkUtil = new NetworkChecker(this);
        analytics = FirebaseAnalytics.getInstance(context);
        // Without a connection the offline layout is shown instead, and the editor is only built
        // after a successful Retry. Any exception during setup is printed and sent to Crashlytics
        // rather than crashing the activity.
        if (networkUtil.isConnected()) {
            initEditor();
        } else {
            showNoInternetScreen();
        }
    } catch (Exception ex) {
        ex.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(ex);
    }
}

/**
 * Retry checks the network again and does nothing while still offline. Back goes through
 * onBackPressed, so the exit warning still applies.
 */
private void showNoInternetScreen() {
    setContentView(R.layout.activity_no_internet);
    findViewById(R.id.btnRefresh).setOnClickListener(this::onRetryClicked);
    findViewById(R.id.llBack).setOnClickListener(this::onBackClicked);
}

private void onRetryClicked(View view) {
    if (networkUtil.isConnected()) {
        initEditor();
    }
}

private void onBackClicked(View view) {
    onBackPressed();
}

/**
 * Builds the whole editor: layout size, ads, the two sticker layers, frame navigation, the font
 * list, the frame image and the button handlers. It is also called from the offline Retry button.
 */
private void initEditor() {
    try {
        setContentView(R.layout.activity_edit_photo);
        AppUtil.init();
        RelativeLayout layout = findViewById(R.id.galleryImageLayout);
        // Width and height both equal FrameSettings.screenWidth, so the frame area is square, and
        // so is the bitmap later captured from it.
        layout.getLayoutParams().height = FrameSettings.screenWidth;
        layout.getLayoutParams().width = FrameSettings.screenWidth;
        layout.requestLayout();
        LinearLayout adsLayout = findViewById(R.id.llAds);
        // Ads are only set up when the ad config has loaded; otherwise the banner container is
        // hidden. checkInterstitialNeeded preloads an interstitial so that one may be ready when
        // the user saves.
        if (Global.adConfig != null) {
            loadAdaptiveBannerWithFallback(adsLayout);
            checkInterstitialNeeded();
        } else {
            findViewById(R.id.llShowBanner).setVisibility(View.GONE);
        }
        stickerViewNew = findViewById(R.id.sticker_view_new);
        stickerViewPhoto = findViewById(R.id.sticker_view_photo);
        // Each icon pairs a drawable with an event (delete, zoom, flip horizontally). The integer
        // argument sets which corner of the sticker the icon sits at.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        stickerViewNew.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));
        stickerViewNew.setBackgroundColor(Color.TRANSPARENT);
        stickerViewNew.setLocked(false);
        stickerViewNew.setConstrained(true);
        // Returning false lets StickerView still handle the touch after setLocked(false) runs.
        stickerViewNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerViewNew.setLocked(false);
                return false;
            }
        });
        // The photo layer gets its own set of icon objects with the same drawables, positions and
        // events as the text layer's set.
        BitmapStickerIcon deleteIconPhoto = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
        deleteIconPhoto.setIconEvent(new DeleteIconEvent());
        BitmapStickerIcon scaleIconPhoto = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIconPhoto.setIconEvent(new ZoomIconEvent());
        BitmapStickerIcon flipIconPhoto = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIconPhoto.setIconEvent(new FlipHorizontallyEvent());
        stickerViewPhoto.setIcons(Arrays.asList(deleteIconPhoto, scaleIconPhoto, flipIconPhoto));
        stickerViewPhoto.setBackgroundColor(Color.TRANSPARENT);
        stickerViewPhoto.setLocked(false);
        stickerViewPhoto.setConstrained(true);
        stickerViewPhoto.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerViewPhoto.setLocked(false);
                return false;
            }
        });
        // Below API 19 the sticker-pack button is hidden, so request code 8 is never launched
        // there.
        if (Build.VERSION.SDK_INT < 19) {
            findViewById(R.id.emoji_smily).setVisibility(View.GONE);
        } else {
            findViewById(R.id.emoji_smily).setOnClickListener(this::openStickerPicker);
        }
        galleryLayout = findViewById(R.id.galleryImageLayout);
        frameImage = findViewById(R.id.imgFrames);
        bottomBar = findViewById(R.id.bottombar_Main);
        fontStyleBar = findViewById(R.id.llFontStyle);
        nextButton = findViewById(R.id.llNext);
        prevButton = findViewById(R.id.llPrev);
        fontStyleBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        // With N frames, index N-1 hides Next and index 0 hides Prev. With a single frame, index 0
        // is also the last one, so only Next is hidden here; the first Prev tap then hides Prev in
        // showPrevFrame.
        if (SelectFrameActivity.frameList != null && SelectFrameActivity.frameList.size() - 1 >= 0) {
            boolean lastFrame = (SelectFrameActivity.frameList.size() - 1 == FrameSettings.frameIndex);
            if (lastFrame) {
                nextButton.setVisibility(View.GONE);
            } else {
                boolean atStart = (FrameSettings.frameIndex == 0);
                if (atStart) {
                    prevButton.setVisibility(View.GONE);
                }
            }
        } else {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        nextButton.setOnClickListener(this::showNextFrame);
        prevButton.setOnClickListener(this::showPrevFrame);
        fontNames = getResources().getStringArray(R.array.family_names);
        fontRecyclerView = findViewById(R.id.rvFont);
        fontRecyclerView.setHasFixedSize(true);
        fontRecyclerView.setItemAnimator(new DefaultItemAnimator());
        fontRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Font thumbnails are a fifth of the screen width, slightly smaller. For example, 1080 /
        // 5.2 gives 207 px after truncation.
        int imgSize = (int) (FrameSettings.screenWidth / 5.2);
        fontAdapter = new FontAdapter(fontNames, context, imgSize, 0, this::onItemClick);
        fontRecyclerView.setAdapter(fontAdapter);
        // Scrolls to the remembered font so the list opens at the last family used.
        fontRecyclerView.scrollToPosition(FrameSettings.fontIndex);
        // A cached frame counts only if it exists and is at least 1 KB. A 1023-byte file gives
        // 1023 / 1024 = 0 and is treated as missing, so loadFrameInto fetches the frame again.
        if (FrameSettings.frameName != null) {
            File frameCroppedFile = new File(photoFolder, FrameSettings.frameName);
            if (!frameCroppedFile.exists()) {
                loadFrameInto(frameImage);
            } else {
                long fileSize = frameCroppedFile.length() / 1024;
                if (fileSize == 0) {
                    loadFrameInto(frameImage);
                } else {
                    String imgPath = photoFolder + "/" + FrameSettings.frameName;
                    AppUtil.loadImage(context, AppUtil.IMAGE_KIND, frameImage,imgPath);
                }
            }
        }
        findViewById(R.id.addPhoto).setOnClickListener(this::onAddPhotoClicked);
        findViewById(R.id.btnTextAdd).setOnClickListener(this::onAddTextClicked);
        findViewById(R.id.btnTextColor).setOnClickListener(this::onTextColorClicked);
        findViewById(R.id.btnFontStyle).setOnClickListener(this::onFontStyleClicked);

        findViewById(R.id.save).setOnClickListener(this::onSaveClicked);
    } catch (Exception ex) {
        ex.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(ex);
    }
}

/**
 * Moves to the next frame in the shared list. It copies the frame's id, name and URL into
 * FrameSettings and reloads the frame image. For example, with 5 frames and index 3, the index
 * becomes 4, which is the last, so Next is hidden and Prev is shown.
 */
private void showNextFrame(View view) {
    if (SelectFrameActivity.frameList != null && SelectFrameActivity.frameList.size() - 1 > FrameSettings.frameIndex) {
        FrameSettings.frameIndex += 1;
        boolean lastFrame = (FrameSettings.frameIndex == (SelectFrameActivity.frameList.size() - 1));
        if (lastFrame) {
            nextButton.setVisibility(View.GONE);
        }
        Frame selectedFrame = SelectFrameActivity.frameList.get(FrameSettings.frameIndex);
        // A null list entry still advances the index, but the frame fields and image stay
        // unchanged.
        if (selectedFrame != null) {
            FrameSettings.frameId = String.valueOf(selectedFrame.getId());
            FrameSettings.frameName = selectedFrame.getName();
            FrameSettings.frameUrl = selectedFrame.getUrl();
            loadFrameInto(frameImage);
        }
        prevButton.setVisibility(View.VISIBLE);
    } else {
        nextButton.setVisibility(View.GONE);
    }
}

/**
 * Mirror of showNextFrame. Stepping back to index 0 hides Prev, and Next is always made visible
 * after a successful step.
 */
private void showPrevFrame(View view) {
    if (SelectFrameActivity.frameList != null && FrameSettings.frameIndex > 0) {
        FrameSettings.frameIndex -= 1;
        boolean atStart = (FrameSettings.frameIndex == 0);
        if (atStart) {
            prevButton.setVisibility(View.GONE);
        }
        Frame selectedFrame = SelectFrameActivity.frameList.get(FrameSettings.frameIndex);
        if (selectedFrame != null) {
            FrameSettings.frameId = String.valueOf(selectedFrame.getId());
            FrameSettings.frameName = selectedFrame.getName();
            FrameSettings.frameUrl = selectedFrame.getUrl();
            loadFrameInto(frameImage);
        }
        nextButton.setVisibility(View.VISIBLE);
    } else {
        prevButton.setVisibility(View.GONE);
    }
}

private void onAddPhotoClicked(View view) {
    showChoosePhotoDialog();
}

/**
 * Both buttons share one fade-in animation. The dialog is passed to each handler so it can dismiss
 * the dialog before launching the camera or gallery.
 */
private void showChoosePhotoDialog() {
    View dialogView = LayoutInflater.from(context).inflate(R.layout.choose_photo, null);
    Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fadein);
    LinearLayout btnCamera = dialogView.findViewById(R.id.btn_camera);
    LinearLayout btnGallery = dialogView.findViewById(R.id.btn_gallery);
    btnCamera.setAnimation(fadeIn);
    btnGallery.setAnimation(fadeIn);
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(dialogView);
    AlertDialog dialog = builder.create();
    // getWindow() is non-null here because create() has already built the dialog.
    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
    dialogView.findViewById(R.id.btn_camera).setOnClickListener(v -> onCameraOptionClicked(dialog, v));
    dialogView.findViewById(R.id.btn_gallery).setOnClickListener(v -> onGalleryOptionClicked(dialog, v));
    dialog.show();
}

private void onAddTextClicked(View view) {
    shareStarted = false;
    showAddTextDialog();
}

/**
 * Only a TextSticker on the text layer can be recolored; photos and pack images are ignored with a
 * hint message.
 */
private void onTextColorClicked(View view) {
    if (stickerViewNew.getCurrentSticker() instanceof TextSticker) {
        selectedTextSticker = (TextSticker) stickerViewNew.getCurrentSticker();
        showColorPicker();
    } else {
        MessageUtil.showMessage(this.activity, getResources().getString(R.string.msg_select_text));
    }
}

private void onFontStyleClicked(View view) {
    // A second tap hides the font bar without checking the selection. Opening it requires the
    // current sticker to be a TextSticker.
    if (fontStyleBar != null && fontStyleBar.getVisibility() == View.VISIBLE) {
        fontStyleBar.setVisibility(View.GONE);
    } else {
        if (stickerViewNew.getCurrentSticker() instanceof TextSticker) {
            selectedTextSticker = (TextSticker) stickerViewNew.getCurrentSticker();
            if (fontStyleBar != null) {
                fontStyleBar.setVisibility(View.VISIBLE);
            }
        } else {
            MessageUtil.showMessage(this.activity, getResources().getString(R.string.msg_select_text));
        }
    }
}

/**
 * Saving needs a connection; offline, only a message is shown and nothing is written.
 */
private void onSaveClicked(View view) {
    try {
        if (networkUtil.isConnected()) {
            saveAndShare();
        } else {
            MessageUtil.showMessage(this.activity, getResources().getString(R.string.no_internet));
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

private void openStickerPicker(View view) {
    try {
        shareStarted = false;
        // Request code 8. onActivityResult reads the chosen image path from the "imgPath" extra
        // and adds it to the text layer.
        startActivityForResult(new Intent(getApplicationContext(), SelectStickerPackActivity.class), 8);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Without the camera permission a request is made under code 2, and onRequestPermissionsResult
 * starts the camera once it is granted.
 */
private void onCameraOptionClicked(AlertDialog dialog, View view) {
    if (dialog != null) {
        dialog.dismiss();
    }
    if (hasCameraPermission()) {
        launchCamera();
    } else {
        requestCameraPermission();
    }
}

private void onGalleryOptionClicked(AlertDialog dialog, View view) {
    // Request code 2 is reused here for the gallery result. The camera permission request uses 2
    // as well, but the two arrive in different callbacks.
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try {
        if (dialog != null) {
            dialog.dismiss();
        }
        startActivityForResult(intent, 2);
    } catch (ActivityNotFoundException e) {
        e.printStackTrace();
    }
}

/**
 * Returns RESULT_OK with an empty intent and closes the activity without saving.
 */
private void onExitConfirmed(DialogInterface dialog, int which) {
    dialog.dismiss();
    setResult(RESULT_OK, new Intent());
    finish();
}

/**
 * Saves before leaving. saveAndShare also calls clearStickerSelection, so the sticker views are
 * locked either way.
 */
private void onSaveAndExit(DialogInterface dialog, int which) {
    dialog.dismiss();
    clearStickerSelection();
    saveAndShare();
}

@Override
public void onBackPressed() {
    // The warning dialog appears until a share has started. Its key listener consumes every key
    // and only dismisses on Back, and setCancelable(false) blocks outside taps, so the user must
    // pick Exit or Save.
    if (!shareStarted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Won't be able to recover this file?");
        builder.setPositiveButton("Exit", this::onExitConfirmed);
        builder.setNegativeButton(getResources().getString(R.string.action_save), this::onSaveAndExit);
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
            }
            return true;
        });
        builder.setCancelable(false);
        builder.show();
    } else {
        super.onBackPressed();
    }
}

/**
 * Prepares a temp file, wraps it in a URI the camera app can write to, and starts the capture with
 * request code 1.
 */
private void launchCamera() {
    File mediaStorageDir;
    imagePath = Global.appDataDir + "/" + tempFileName;
    // On Q and above the capture goes to the app-specific DCIM folder. Below Q it goes to
    // Global.appDataDir, whose folders are created when the file does not exist yet.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        try {
            mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            photoFile = new File(mediaStorageDir, tempFileName);
            if (photoFile.exists()) {
                photoFile.delete();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    } else {
        mediaStorageDir = new File(Global.appDataDir);
        photoFile = new File(mediaStorageDir, tempFileName);
        if (photoFile.exists()) {
            photoFile.delete();
        } else
            photoFile.getParentFile().mkdirs();
    }
    // Below Lollipop an empty MediaStore row supplies the output URI. From Lollipop on, a
    // FileProvider URI is used, with an authority made of the package name plus
    // FrameSettings.providerAuthoritySuffix.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
    else {
        cameraUri = FileProvider.getUriForFile(context, getPackageName() + FrameSettings.providerAuthoritySuffix,
                photoFile);
    }
    Intent iCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (cameraUri != null) {
        iCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The grant flags let the camera app write to and read the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            iCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            iCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
    startActivityForResult(iCamera, 1);
}

private void requestCameraPermission() {
    ActivityCompat.requestPermissions(this,
            new String[]{Manifest.permission.CAMERA},
            2);
}

public boolean hasCameraPermission() {
    return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
}

/**
 * The text field starts with the previous entry. OK passes the field to onApplyEnteredText, and
 * Cancel only closes the dialog.
 */
private void showAddTextDialog() {
    try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_add_text));
        EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(enteredText);
        builder.setView(editText);
        builder.setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> onApplyEnteredText(editText, dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

private void onApplyEnteredText(EditText editText, DialogInterface dialog, int which) {
    try {
        enteredText = editText.getText().toString();
        // Whitespace-only input is replaced with the default enter_text string, so a sticker is
        // never created with blank text.
        if (enteredText.trim().equalsIgnoreCase("")) {
            enteredText = getResources().getString(R.string.enter_text);
        }
        // The font comes from the remembered index, so a new sticker uses the last family chosen
        // in the font list.
        fontName = fontNames[FrameSettings.fontIndex];
        addTextSticker();
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * The picker opens on FrameSettings.textColor. The live selection listener and the Cancel button
 * do nothing, so only OK applies a color, through onApplyTextColor.
 */
public void showColorPicker() {
    ColorPickerDialogBuilder
            .with(this)
            .setTitle(getResources().getString(R.string.title_font_color))
            .initialColor(FrameSettings.textColor)
            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
            .density(4)
            .setOnColorSelectedListener(selectedColor -> {

            })
            .setPositiveButton(getResources().getString(R.string.action_ok), (dialog, selectedColor, allColors) -> onApplyTextColor(dialog, selectedColor, allColors))
            .setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> {

            })
            .build()
            .show();
}

private void onApplyTextColor(DialogInterface dialog, int selectedColor, Integer[] allColors) {
    try {
        // The color is stored even when no TextSticker is current, so the next text sticker starts
        // with it. Clearing textPattern lets the color take effect, since addTextSticker applies a
        // stored pattern in preference to the color.
        FrameSettings.textColor = selectedColor;
        if (stickerViewNew.getCurrentSticker() instanceof TextSticker) {
            selectedTextSticker = (TextSticker) stickerViewNew.getCurrentSticker();
            selectedTextSticker.setTextColor(selectedColor);
            FrameSettings.textPattern = null;
            selectedTextSticker.setTextPattern(null);
            stickerViewNew.replace(selectedTextSticker);
            stickerViewNew.invalidate();
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

@Override
public void onItemClick(int position) {
    // The index is stored even when no text sticker is selected, so the next new text sticker uses
    // this family.
    FrameSettings.fontIndex = position;
    applyFontToSticker(fontNames[position]);
}

@Override
public void onRequestPermissionsResult(int requestCode,
                                       String permissions[], int[] grantResults) {
    // Code 2 is the camera permission and code 3 is the storage permission for saving. A denial,
    // or an empty result array, does nothing and shows no message.
    switch (requestCode) {
        case 2: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
            return;
        }
        case 3: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAndShare();
            }
            return;
        }
    }
}

/**
 * Asks the Google Fonts provider for the family by name and applies the resulting typeface to the
 * current text sticker. The fetch is asynchronous and runs on the handler from getFontHandler.
 */
private void applyFontToSticker(String family) {
    FontQueryBuilder query = new FontQueryBuilder(family);
    String queryTxt = query.build();
    // The provider authority and package name select the Google Play services font provider, and
    // the certificate array resource is used to verify it.
    FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", queryTxt,
            R.array.com_google_android_gms_fonts_certs);
    FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
        @Override
        public void onTypefaceRequestFailed(int reason) {

            // The failure message includes the numeric reason code from the font provider.
            MessageUtil.showMessage(activity, getResources().getString(R.string.request_failed, reason));

        }

        @Override
        public void onTypefaceRetrieved(Typeface font) {
            // The typeface is kept in the field even when no TextSticker is current.
            typeface = font;
            if (stickerViewNew.getCurrentSticker() instanceof TextSticker) {
                selectedTextSticker = (TextSticker) stickerViewNew.getCurrentSticker();
                selectedTextSticker.setTypeface(typeface);
                stickerViewNew.replace(selectedTextSticker);
                stickerViewNew.invalidate();
            }
        }
    }, getFontHandler());
}

@Override
public void onNothingSelected(AdapterView<?> parent) {

}

@Override
public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    try {
        if (position >= 0) {
            if (stickerViewNew.getCurrentSticker() instanceof TextSticker) {
                FrameSettings.fontIndex = position;
                applyFontToSticker(fontNames[position]);
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * A text sticker is only created after its typeface arrives, so a failed font request adds no
 * sticker at all. A stored text pattern takes precedence over the color, and resizeText sizes the
 * text before the sticker is added.
 */
private void addTextSticker() {
    FontQueryBuilder query = new FontQueryBuilder(fontName);
    String queryTxt = query.build();
    FontRequest request = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", queryTxt,
            R.array.com_google_android_gms_fonts_certs);
    FontsContractCompat.requestFont(this, request, new FontsContractCompat.FontRequestCallback() {
        @Override
        public void onTypefaceRequestFailed(int reason) {

            MessageUtil.showMessage(activity, getResources().getString(R.string.request_failed, reason));

        }

        @Override
        public void onTypefaceRetrieved(Typeface font) {
            typeface = font;
            newTextSticker = new TextSticker(context);
            // The transparent background drawable is the sticker's base drawable, so only the text
            // is visible.
            newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
            newTextSticker.setText(enteredText);
            newTextSticker.setTypeface(typeface);
            newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            if (FrameSettings.textPattern != null) {
                newTextSticker.setTextPattern(FrameSettings.textPattern);
            } else {
                newTextSticker.setTextColor(FrameSettings.textColor);
            }
            newTextSticker.resizeText();
            stickerViewNew.addSticker(newTextSticker);
        }
    }, getFontHandler());
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Camera result. On Q and above the path is rebuilt from the app DCIM folder. Below Lollipop,
    // the file path is read from the DATA column of the MediaStore row. Between those versions,
    // imagePath keeps the value launchCamera set, which is where photoFile was created.
    if (requestCode == 1) {
        if (resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                imagePath = getExternalFilesDir(Environment.DIRECTORY_DCIM) + "/" + tempFileName;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // If no URI was prepared, the camera's "data" extra bitmap is inserted into
                // MediaStore to obtain a row that can be queried.
                if (cameraUri == null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    cameraUri = insertBitmapIntoMediaStore(getApplicationContext(), bitmap);
                }
                String[] projection = {MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATA};
                Cursor myCursor = getContentResolver().query(cameraUri, projection, null, null, null);
                myCursor.moveToFirst();
                imagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                myCursor.close();
            }
            loadPhotoFromPath(imagePath, 0);
        } else {
            MessageUtil.showMessage(activity, getResources().getString(R.string.msg_failed_operation));
        }
    }
    // Gallery result. On Q and above the content URI string is kept and loaded in mode 1. Below Q,
    // the DATA column gives a file path that is loaded in mode 0's file branch.
    if (requestCode == 2) {
        if (resultCode == RESULT_OK) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    galleryUri = data.getData();
                    galleryPath = galleryUri.toString();
                } else {
                    galleryUri = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(galleryUri, filePathColumn, null, null, null);
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(filePathColumn[0]);
                    galleryPath = cursor.getString(index);
                    cursor.close();
                }
                loadPhotoFromPath(galleryPath, 1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    // Sticker-pack result. The returned file is turned into a Drawable and added to the text
    // layer, not the photo layer.
    if (requestCode == 8) {
        if (resultCode == RESULT_OK) {
            try {
                String photoPath = data.getStringExtra("imgPath");
                if (photoPath != null) {
                    Drawable myDrawable = Drawable.createFromPath(photoPath);
                    stickerViewNew.addSticker(new DrawableSticker(myDrawable));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

        }
    }
    // The superclass is called for every request code, including the ones handled above.
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
public void onDestroy() {
    if (adView != null) {
        adView.destroy();
    }
    if (fontHandler != null) {
        // quitSafely lets messages already queued on the font thread finish before its looper
        // stops.
        fontHandler.getLooper().quitSafely();
    }
    super.onDestroy();
}

@Override
public void onPause() {
    // The AdView is paused and resumed together with the activity.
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

// Shows the cached frame if present, otherwise loads it from its URL and caches it
private void loadFrameInto(ImageView target) {
    try {
        String imagePath;
        String imgUrl;
        boolean imageNotAvailable = false;

        // Uses the same at-least-1-KB rule as initEditor to decide whether the cached copy can be
        // used.
        File croppedFile = new File(photoFolder + "/" + FrameSettings.frameName);
        if (!croppedFile.exists()) {
            imageNotAvailable = true;
        } else {
            long fileSize = croppedFile.length() / 1024;
            if (fileSize == 0) {
                imageNotAvailable = true;
            } else {
                imagePath = photoFolder + "/" + FrameSettings.frameName;
                AppUtil.loadImage(context, AppUtil.IMAGE_KIND, frameImage, imagePath);
            }
        }
        if (imageNotAvailable) {
            // FrameSettings.frameUrl is stored encrypted. It is decrypted with Global.cipher and
            // trimmed, then AppUtil.buildImageUrl makes the URL to load. The image is shown from
            // that URL right away, while cacheImage writes it to the cache file for next time.
            String data = new String(Global.cipher.decrypt(FrameSettings.frameUrl)).trim();
            imgUrl = AppUtil.buildImageUrl(data);
            AppUtil.loadImage(context, AppUtil.IMAGE_KIND, target,imgUrl);
            croppedFile = new File(photoFolder + "/" + FrameSettings.frameName);
            AppUtil.cacheImage(context, FrameSettings.frameName, croppedFile, imgUrl);
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Turns a picked image into a sticker on the photo layer. Mode 1 means a gallery content URI on Q
 * and above, decoded by AppUtil.decodeBitmap. Otherwise the argument is a file path, decoded by
 * decodeScaledBitmap only if the file exists. A null result from any branch shows the failure
 * message.
 */
private void loadPhotoFromPath(String imagePath, int mode) {
    Bitmap bitmap = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (mode == 1) {
            Uri uri = Uri.parse(imagePath);
            try {
                bitmap = AppUtil.decodeBitmap(uri, context, 1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            File myFile = new File(imagePath);
            if (myFile.exists()) {
                bitmap = decodeScaledBitmap(imagePath);
            }
        }
    } else {
        if (imagePath != null) {
            File myFile = new File(imagePath);
            if (myFile.exists()) {
                bitmap = decodeScaledBitmap(imagePath);
            }
        }
    }
    if (bitmap != null) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        stickerViewPhoto.addSticker(new DrawableSticker(drawable));
    } else {
        MessageUtil.showMessage(activity, getResources().getString(R.string.msg_failed_operation));
    }
}

/**
 * MediaStore.Images.Media.insertImage returns the new row's URI as a string, which is parsed into
 * the Uri the camera branch then queries.
 */
public Uri insertBitmapIntoMediaStore(Context context, Bitmap bitmap) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
    return Uri.parse(path);
}

/**
 * Decodes the file with the given inSampleSize, then rotates it according to its EXIF orientation
 * tag. Only the 90, 180 and 270 rotation values turn the image; a missing tag, an unreadable file
 * or any other value leaves the angle at 0. Returns null if the file cannot be decoded.
 */
public Bitmap decodeRotatedBitmap(String imagePath, int sampleSize) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = sampleSize;

    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
    if (bitmap == null) {
        return null;
    }
    ExifInterface exif = null;
    try {
        exif = new ExifInterface(imagePath);
    } catch (IOException e) {
        e.printStackTrace();
    }
    String orientString = null;
    if (exif != null) {
        orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
    }
    int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

    int rotationAngle = 0;
    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        rotationAngle = 90;
    else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
    else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
    Matrix matrix = new Matrix();
    matrix.postRotate(rotationAngle);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
}

// Picks a sample size from the file size to keep decoded bitmaps small
public Bitmap decodeScaledBitmap(String picturePath) {
    File rawFile = new File(picturePath);
    long fileSize = getFolderSize(rawFile);
    int scale = 1;
    // sizeUnits is the byte count divided by 10000. For example, 3,000,000 bytes gives 300 units,
    // which falls in the 251–1499 band, so the scale is 4. Up to 50 units (about 500 KB) keeps
    // scale 1. BitmapFactory applies inSampleSize as a power of two, rounding down, so 12 decodes
    // the same as 8.
    long sizeUnits = fileSize / 10000;
    if (sizeUnits > 50) {
        if (sizeUnits > 50 && sizeUnits <= 250) {
            scale = 2;
        } else if (sizeUnits > 250 && sizeUnits < 1500) {
            scale = 4;
        } else if (sizeUnits >= 1500 && sizeUnits < 3000) {
            scale = 8;
        } else if (sizeUnits >= 3000 && sizeUnits < 4500) {
            scale = 12;
        } else if (sizeUnits >= 4500) {
            scale = 16;
        }
    }
    return decodeRotatedBitmap(picturePath, scale);
}

/**
 * For a file, returns its length. For a directory, it walks the tree breadth-first with a work
 * list and adds up the lengths of every entry below it. A null or missing argument gives 0.
 */
public long getFolderSize(File fileOrDirectory) {
    long length = 0;
    if (fileOrDirectory != null) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                List<File> dirs = new LinkedList<File>();
                dirs.add(fileOrDirectory);
                while (!dirs.isEmpty()) {
                    File dir = dirs.remove(0);
                    if (!dir.exists())
                        continue;
                    File[] listFiles = dir.listFiles();
                    if (listFiles == null || listFiles.length == 0)
                        continue;
                    for (File child : listFiles) {
                        length += child.length();
                        if (child.isDirectory())
                            dirs.add(child);
                    }
                }
            } else {
                length = fileOrDirectory.length();
            }
        }
    }
    return length;
}

/**
 * Runs the action stored by startShareWithAd, then clears it. Because of the clearing, later calls
 * with no intent pending do nothing unless finishAfterAd is set. This matters because an
 * interstitial load failure also calls this method.
 */
public void proceedPendingAction() {
    if (pendingIntent != null) {
        // A positive request code starts the intent for a result. Code 0 uses startActivity, then
        // either finishes this activity or, in the plain case, preloads a fresh interstitial
        // through checkInterstitialNeeded.
        if (pendingRequestCode > 0) {
            startActivityForResult(pendingIntent, pendingRequestCode);
            pendingIntent = null;
            pendingRequestCode = 0;
            try {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            if (finishAfterAd) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    checkInterstitialNeeded();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    } else {
        if (finishAfterAd) {
            finish();
        }
    }
}

/**
 * Stores the intent, request code and finish flag, then picks a path. When online with
 * interstitials enabled and needed, AdDelayTask waits about a second and then tries to show the
 * ad. In every other case the action runs at once. Callers in this activity check that
 * Global.adConfig is non-null before calling.
 */
public void startShareWithAd(Intent intent, int resultCode, boolean closeActivity) {
    try {
        pendingIntent = intent;
        pendingRequestCode = resultCode;
        finishAfterAd = closeActivity;
        if (networkUtil.isConnected()) {
            if (Global.adConfig.isAdsEnabled() && Global.adConfig.isInterstitialEnabled()) {
                if (needsInterstitial) {
                    AdDelayTask adTask = new AdDelayTask();
                    adTask.execute();
                } else {
                    proceedPendingAction();
                }
            } else {
                proceedPendingAction();
            }
        } else {
            proceedPendingAction();
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Fallback to a standard BANNER-size ad. When the retry count has reached the configured
 * frequency, it resets the count to 0 and loads nothing, which ends the retry chain.
 */
public void showBannerWithFallback(LinearLayout adsLayout) {
    try {
        if (networkUtil.isConnected()) {
            if (bannerRetryCount >= Global.adConfig.getFrequency()) {
                bannerRetryCount = 0;
            } else if (Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {
                bannerAdUnitId = getResources().getString(R.string.admob_banner) + logTag;
                bannerAdUnitId = AppUtil.decode(bannerAdUnitId);
                if (!AppUtil.isEmpty(bannerAdUnitId)) {
                    loadBannerAd(adsLayout);
                } else {
                    findViewById(R.id.llShowBanner).setVisibility(View.GONE);
                }
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Empties the container and destroys any previous AdView, so only one banner is attached at a
 * time.
 */
public void loadBannerAd(LinearLayout adsLayout) {
    adsLayout.removeAllViews();
    if (adView != null) {
        adView.destroy();
    }
    adView = new AdView(this);
    adView.setAdSize(AdSize.BANNER);
    adView.setAdUnitId(bannerAdUnitId);
    adsLayout.addView(adView);
    AdRequest adRequest;
    if (Global.nonPersonalizedAds) {
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build();
    } else {
        adRequest = new AdRequest.Builder().build();
    }
    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Trace with a frequency of 2: the first failure raises the count from 0 to 1 and
            // reloads; the second raises it to 2, and showBannerWithFallback then resets it to 0
            // and stops.
            if (Global.adConfig != null) {
                if (bannerRetryCount > Global.adConfig.getFrequency()) {
                    return;
                }
            }
            bannerRetryCount = bannerRetryCount + 1;
            showBannerWithFallback(adsLayout);
            super.onAdFailedToLoad(adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {

        }

        @Override
        public void onAdOpened() {

        }
    });
}

/**
 * Same enable and unit-id checks as showBannerWithFallback, but without the retry-count gate.
 * Called from initEditor and from the adaptive banner's error retry.
 */
public void loadAdaptiveBannerWithFallback(LinearLayout adsLayout) {
    try {
        if (networkUtil.isConnected()) {
            if (Global.adConfig.isBannerEnabled() && Global.adConfig.isAdsEnabled()) {
                bannerAdUnitId = getResources().getString(R.string.admob_banner) + logTag;
                bannerAdUnitId = AppUtil.decode(bannerAdUnitId);
                if (!AppUtil.isEmpty(bannerAdUnitId)) {
                    loadAdaptiveBanner(adsLayout);
                } else {
                    findViewById(R.id.llShowBanner).setVisibility(View.GONE);
                }
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

public void loadAdaptiveBanner(LinearLayout adsLayout) {
    adsLayout.removeAllViews();
    if (adView != null) {
        adView.destroy();
    }
    adView = new AdView(context);
    AdSize adSize = getAdaptiveBannerSize();
    adView.setAdSize(adSize);
    adView.setAdUnitId(bannerAdUnitId);
    adsLayout.addView(adView);
    AdRequest adRequest;
    if (Global.nonPersonalizedAds) {
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build();
    } else {
        adRequest = new AdRequest.Builder().build();
    }
    adView.loadAd(adRequest);
    adView.setAdListener(new AdListener() {
        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Trace with a frequency of 3 and a non-no-fill error: the count goes 1 and 2 with a
            // reload each time, then reaches 3, resets to 0 and stops.
            int errCode = adError.getCode();
            // Only on no fill does the standard-size banner, with its retry limit, take over. Any
            // other error requests the adaptive banner again through
            // loadAdaptiveBannerWithFallback, under the same limit.
            if (errCode == AdRequest.ERROR_CODE_NO_FILL) {
                showBannerWithFallback(adsLayout);
            } else if (++bannerRetryCount < Global.adConfig.getFrequency()) {
                loadAdaptiveBannerWithFallback(adsLayout);
            } else {
                bannerRetryCount = 0;
            }
            super.onAdFailedToLoad(adError);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    });
}

/**
 * Converts the screen width from pixels to dp for the adaptive size. For example, 1080 px at
 * density 2.75 gives 392 dp.
 */
private AdSize getAdaptiveBannerSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;
    int adWidth = (int) (widthPixels / density);
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
}

public void checkInterstitialNeeded() {
    // When interstitials or ads are disabled, needsInterstitial keeps its previous value, which
    // starts as true. startShareWithAd checks both flags itself anyway.
    if (Global.adConfig.isInterstitialEnabled() && Global.adConfig.isAdsEnabled()) {
        interstitialAdUnitId = getResources().getString(R.string.admob_inter) + logTag;
        interstitialAdUnitId = AppUtil.decode(interstitialAdUnitId);
        // With an empty decoded interstitial unit id no ad is loaded and needsInterstitial turns
        // false, so startShareWithAd skips the one-second wait.
        boolean noInterstitialUnit = AppUtil.isEmpty(interstitialAdUnitId);
        if (!noInterstitialUnit) {
            loadInterstitialAd();
            needsInterstitial = true;
        } else {
            needsInterstitial = false;
        }
    }
}

/**
 * Shows the preloaded interstitial if there is one. Its dismissal callback then runs the pending
 * action. With no ad loaded, or ads disabled, the action runs immediately.
 */
public void showInterstitialOrFinish() {
    boolean canShowAd = false;
    if (Global.adConfig.isInterstitialEnabled() && Global.adConfig.isAdsEnabled()) {
        canShowAd = true;
    }
    if (canShowAd) {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            proceedPendingAction();
        }
    } else {
        proceedPendingAction();
    }
}

public void loadInterstitialAd() {
    AdRequest adRequest;
    if (Global.nonPersonalizedAds) {
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsBundle()).build();
    } else {
        adRequest = new AdRequest.Builder().build();
    }
    // The ad's full-screen callbacks are attached when it loads. Clearing the reference once the
    // ad has shown keeps the same interstitial from being shown a second time.
    InterstitialAd.load(this, interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            interstitialAd = ad;
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdDismissedFullScreenContent() {
                    proceedPendingAction();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    proceedPendingAction();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;
                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            interstitialAd = null;
            // A load failure runs any pending share immediately, so the user is never left waiting
            // for an ad that did not arrive.
            proceedPendingAction();
        }
    });
}

// Font requests are delivered on a dedicated background thread
private Handler getFontHandler() {
    // Created once and reused for every font request. onDestroy quits its looper.
    if (fontHandler == null) {
        HandlerThread handlerThread = new HandlerThread("fonts");
        handlerThread.start();
        fontHandler = new Handler(handlerThread.getLooper());
    }
    return fontHandler;
}

/**
 * Hides the font bar and locks both sticker views before the layout is captured. The onTouch
 * listeners in initEditor unlock them again on the next touch.
 */
private void clearStickerSelection() {
    if (fontStyleBar != null) {
        fontStyleBar.setVisibility(View.GONE);
    }
    if (stickerViewNew != null) {
        stickerViewNew.setLocked(true);
    }
    if (stickerViewPhoto != null) {
        stickerViewPhoto.setLocked(true);
    }
}

/**
 * Asks the media scanner to index the file. The completion callback does nothing.
 */
private void scanMediaFile(File photo) {
    MediaScannerConnection.scanFile(PhotoFramesActivity.this,
            new String[]{photo.toString()}, null,
            new MediaScannerConnection.OnScanCompletedListener() {

                public void onScanCompleted(String path, Uri uri) {

                }
            });
}

/**
 * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground sleeps for
 * one second, and onPostExecute dismisses the dialog and calls showInterstitialOrFinish.
 */
private class AdDelayTask extends AsyncTask<Void, Void, Void> {
    ProgressDialog progressDialog;

    public AdDelayTask() {
        progressDialog = new ProgressDialog(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            showInterstitialOrFinish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (progressDialog != null) {
                progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

private void saveAndShare() {
    // Below Q the picture goes to shared storage, which needs the write permission; once it is
    // granted, onRequestPermissionsResult (request code 3) calls this save again.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(getApplicationContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        return;
    }
    // Logs a selected_frame analytics event with the frame name, id and package title, each with
    // its own prefix. An analytics failure is printed and does not stop the save.
    try {
        Bundle analyticsBundle = new Bundle();
        String data = "N_" + FrameSettings.frameName;
        analyticsBundle.putString("frm_name", data);
        data = "I_" + FrameSettings.frameId;
        analyticsBundle.putString("frm_id", data);
        data = "PT " + FrameSettings.packageTitle;
        analyticsBundle.putString("pkg_title", data);
        analyticsBundle.putString("type", "FRAME");
        analytics.logEvent("selected_frame", analyticsBundle);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    clearStickerSelection();
    // The name is a second-resolution timestamp followed by _FFS.jpg, so two saves within the same
    // second get the same name.
    String imgName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    imgName = imgName + "_FFS.jpg";
    // The bitmap is rendered from galleryLayout after the sticker views are locked, so it contains
    // the frame and both sticker layers.
    Bitmap cacheBmp = MessageUtil.getBitmapFromView(galleryLayout);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        AppUtil.saveBitmap(context, activity, cacheBmp, imgName);
        // On Q and above the share screen gets only the file name plus a "chooseType" extra. The
        // pre-Q path sends a full path under "choice" instead.
        Intent shareIntent = new Intent(getApplicationContext(), PhotoShareActivity.class);
        shareIntent.putExtra("filename", imgName);
        shareIntent.putExtra("chooseType", 1);
        if (networkUtil.isConnected() && Global.adConfig != null) {
            shareStarted = true;
            startShareWithAd(shareIntent, 0, false);
        } else {
            startActivity(shareIntent);
            shareStarted = true;
        }
    } else saveBitmapToStorage(cacheBmp, imgName);
}

/**
 * Compresses at JPEG quality 100 into the app folder on external storage, writes the file and
 * broadcasts a media scan. It then starts the share, directly or through the ad flow. Any
 * exception is sent to Crashlytics, and no share screen opens.
 */
private void saveBitmapToStorage(Bitmap bmp, String imgName) {
    String filePath = null;
    try {
        String appPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_path) + "/";
        String dirPath = appPath + imgName;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        savedFile = new File(dirPath);
        scanMediaFile(savedFile);
        savedFile.getParentFile().mkdirs();
        savedFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(savedFile);
        filePath = dirPath;
        fos.write(bytes.toByteArray());
        fos.close();
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(savedFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        MessageUtil.showMessage(activity, getResources().getString(R.string.msg_photo_saved));

        Intent intent = new Intent(getApplicationContext(), PhotoShareActivity.class);
        // Here "filename" carries the full path, unlike the Q branch of saveAndShare, which passes
        // only the name.
        intent.putExtra("filename", filePath);
        intent.putExtra("choice", 1);
        if (networkUtil.isConnected() && Global.adConfig != null) {
            shareStarted = true;
            startShareWithAd(intent, 0, false);
        } else {
            startActivity(intent);
            shareStarted = true;
        }
    } catch (IOException e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    } catch (Exception e) {
        e.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
}
