/*
 * Robolectric tests of PhotoFramesActivity, run with native graphics so that bitmaps really decode
 * and compress. openEditor loads package 11's frame list through SelectFrameActivity, then sets
 * the FrameSettings statics the editor reads and builds it on the first frame. The tests cover the
 * frame cache under privateDirPath, stepping between frames, adding photos from the gallery and
 * the camera, text stickers with colour and font, and the decodeScaledBitmap and getFolderSize
 * helpers. writeImage and pad create files with a chosen pixel size and byte length.
 */
package com.fenveno.dualphotoeditor;

import static android.view.View.*;
import static org.junit.Assert.*;
import static com.fenveno.dualphotoeditor.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

import stubs.*;

/**
 * The editor's frame, photo and text, and the rules under them: photo decoding, folder size,
 * frame cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Before
    public void setUp() {
        TestSupport.pointAppAtServer();
    }

    /** Package 11's frames read from the server by SelectFrameActivity; the editor on f101. */
    private PhotoFramesActivity openEditor() {
        // Name, folder and id are all set to 11, so frames are cached in the .11 folder under
        // privateDirPath and their server paths start with frames/11/.
        FrameSettings.packageName = FrameSettings.packageFolder = FrameSettings.packageId = "11";
        SelectFrameActivity.frameList = null;
        Robolectric.buildActivity(SelectFrameActivity.class).setup();
        // The editor steps through SelectFrameActivity.frameList, so the list must be loaded
        // before the editor is built.
        waitUntil("frames of 11", () -> SelectFrameActivity.frameList != null);
        // Frame 0, font 0, black text and no pattern give every test the same starting point.
        FrameSettings.frameIndex = FrameSettings.fontIndex = 0;
        FrameSettings.frameId = "101";
        FrameSettings.frameName = "f101.png";
        FrameSettings.frameUrl = "frames/11/f101.png";
        FrameSettings.textColor = Color.BLACK;
        FrameSettings.textPattern = null;
        return Robolectric.buildActivity(PhotoFramesActivity.class).setup().get();
    }

    @Test
    public void frameIsCachedShownAndStepped() {
        PhotoFramesActivity a = openEditor();
        File folder = new File(Global.privateDirPath + "/.11");
        ImageView frame = a.findViewById(R.id.imgFrames);
        // A cached file counts as complete only when it is over 1024 bytes; the last test shows
        // that smaller files are downloaded again.
        waitUntil("f101 cached, shown", () -> new File(folder, "f101.png").length() > 1024
                && frame.getDrawable() instanceof BitmapDrawable);
        View next = a.findViewById(R.id.llNext), prev = a.findViewById(R.id.llPrev);
        // Prev is hidden on frame 0 and next is hidden on the last frame, index 2 of 3.
        assertEquals(GONE, prev.getVisibility());
        next.performClick();
        assertEquals(1, FrameSettings.frameIndex);
        assertEquals("f102.png", FrameSettings.frameName);
        assertEquals(VISIBLE, prev.getVisibility());
        // Each frame stepped to is also cached in the same .11 folder.
        waitUntil("f102 cached", () -> new File(folder, "f102.png").length() > 1024);
        next.performClick();
        assertEquals(GONE, next.getVisibility());
        prev.performClick();
        // Two steps back from index 2 return to 0, so prev hides and next shows again.
        prev.performClick();
        assertEquals(0, FrameSettings.frameIndex);
        assertEquals(GONE, prev.getVisibility());
        assertEquals(VISIBLE, next.getVisibility());
    }

    /** Gallery (a 3000x1000 media store picture, decoded within 1000 px) and camera. */
    @Test
    public void photoFromGalleryAndCamera() throws Exception {
        // Installs a provider for the media store so that the insert and write below have
        // something to answer them.
        MediaStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(picture)) {
            Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoFramesActivity a = openEditor();
        StickerView photos = a.findViewById(R.id.sticker_view_photo);
        a.findViewById(R.id.addPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked 3000 x 1000 px picture reaches the photo sticker 1000 px wide, a third of its
        // width.
        assertEquals(1000, ((BitmapDrawable) photos.getCurrentSticker().getDrawable()).getBitmap().getWidth());

        a.findViewById(R.id.addPhoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        // The camera button first asks for the CAMERA permission; the capture starts only once the
        // grant is reported with request code 2.
        assertArrayEquals(camera, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(camera);
        // Robolectric does not call back on its own, so the grant is delivered by hand; 0 is
        // PERMISSION_GRANTED.
        a.onRequestPermissionsResult(2, camera, new int[]{0});
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result is read from temp.jpg in the app's DCIM files folder, so a 40 x 20 px image
        // is written there before the result arrives.
        writeImage(new File(a.getExternalFilesDir(Environment.DIRECTORY_DCIM), "temp.jpg"), 40, 20);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(40, photos.getCurrentSticker().getWidth());
        // A cancelled result for request code 1 shows the failed-operation toast.
        a.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.msg_failed_operation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textWithFontColourAndFontBar() {
        FontsProvider.install(RuntimeEnvironment.getApplication());
        PhotoFramesActivity a = openEditor();
        // Both buttons need a text sticker to be selected, so each shows a toast here, giving two
        // in total.
        a.findViewById(R.id.btnTextColor).performClick(); // no text sticker yet
        a.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.msg_select_text), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnTextAdd).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) input.findViewById(R.id.custom)).getChildAt(0)).setText("Hello");
        // Confirming the dialog adds a text sticker holding the typed text.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StickerView texts = a.findViewById(R.id.sticker_view_new);
        // The sticker is added asynchronously, so the test waits for it.
        waitUntil("text sticker", () -> texts.getCurrentSticker() instanceof TextSticker);
        TextSticker sticker = (TextSticker) texts.getCurrentSticker();
        assertEquals("Hello", sticker.getText());
        assertNotNull(sticker.getTypeface());

        a.findViewById(R.id.btnTextColor).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the second swatch in the picker's grid; its tag holds the colour it applies.
        View swatch = ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1);
        int colour = (Integer) swatch.getTag();
        swatch.performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming stores the colour in FrameSettings.textColor and recolours the current
        // sticker.
        waitUntil("colour", () -> FrameSettings.textColor == colour);
        assertEquals(colour, sticker.getTextColor());

        a.findViewById(R.id.btnFontStyle).performClick();
        assertEquals(VISIBLE, a.findViewById(R.id.llFontStyle).getVisibility());
        RecyclerView fonts = a.findViewById(R.id.rvFont);
        // Waits until the font bar has laid out row 1.
        waitUntil("font bar", () -> fonts.findViewHolderForAdapterPosition(1) != null);
        Typeface first = sticker.getTypeface();
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping font 1 replaces the sticker's typeface object, which the identity check detects.
        waitUntil("second font", () -> sticker.getTypeface() != first);
    }

    /** Sample size by file size (10 kB units: to 50 none, then 2, 4, 8, 16), EXIF turn, folder size. */
    @Test
    public void photoDecodingRules() throws Exception {
        PhotoFramesActivity a = openEditor();
        File png = new File(a.getCacheDir(), "t/p.png");
        writeImage(png, 64, 64);
        // Each pair is a padded file length and the expected decoded width: length 0 keeps all 64
        // px, 600,000 bytes halves it to 32, and each larger length doubles the sample size, down
        // to 4 px at 46,000,000 bytes.
        long[][] sizeToWidth = {{0, 64}, {600_000, 32}, {2_515_000, 16}, {16_000_000, 8}, {46_000_000, 4}};
        for (long[] c : sizeToWidth) {
            // pad only ever grows the file, so the lengths in the table must rise, as they do.
            pad(png, c[0]); // zeros after IEND, which the decoder ignores
            assertEquals(c[1], a.decodeScaledBitmap(png.getPath()).getWidth());
        }
        File jpg = new File(a.getCacheDir(), "t/u/r.jpg");
        writeImage(jpg, 64, 32);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        // Rotate-90 swaps width and height, so the 64 x 32 px image decodes 64 px tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        assertEquals(64, a.decodeScaledBitmap(jpg.getPath()).getHeight());
        // Folder sizes count the nested folders' own lengths too.
        File t = png.getParentFile();
        // The expected total is the final 46,000,000-byte png, plus the jpg, plus the length the
        // filesystem reports for folder u itself.
        assertEquals(46_000_000 + jpg.length() + jpg.getParentFile().length(), a.getFolderSize(t));
    }

    @Test
    public void cachedFrameUnder1KbIsFetchedAgainOver1KbShownFromDisk() throws Exception {
        File cached = new File(Global.privateDirPath + "/.11/f101.png");
        // A 1 x 1 px png is far below 1024 bytes, so the editor treats it as incomplete and
        // downloads f101 again.
        writeImage(cached, 1, 1);
        openEditor();
        waitUntil("f101 fetched again", () -> cached.length() > 1024);

        writeImage(cached, 32, 32);
        // 2048 bytes passes the 1024-byte check; the unchanged length checked below shows that no
        // download overwrote the file.
        pad(cached, 2048);
        // Built without openEditor, so it reuses the FrameSettings values left by the first
        // editor.
        PhotoFramesActivity b = Robolectric.buildActivity(PhotoFramesActivity.class).setup().get();
        // Shown at once from the file; a download shows a placeholder first, then 256 px.
        ImageView frame = b.findViewById(R.id.imgFrames);
        assertEquals(32, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        assertEquals(2048, cached.length());
    }

    /**
     * Creates the parent folders and writes a blank bitmap at quality 90: JPEG for names ending in
     * jpg, PNG for all others.
     */
    private static void writeImage(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(file.getName().endsWith("jpg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
    }

    /**
     * Grows the file to the given length with zero bytes and never shrinks it, so the image inside
     * stays decodable.
     */
    private static void pad(File file, long length) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(Math.max(length, f.length()));
        }
    }
}
