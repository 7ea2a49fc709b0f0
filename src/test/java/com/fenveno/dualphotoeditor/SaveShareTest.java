/*
 * Covers the editor's save-and-share flow and the My work grid against the media store that
 * MediaStoreProvider.install registers, reading rows back through the content resolver. setUp
 * fills the FrameSettings statics with package 11 and frame f101.png, so the editor has a known
 * frame to load. The save test follows the intent from PhotoFramesActivity into a
 * PhotoShareActivity it builds itself, checks the stored JPEG bytes and pixels, then checks the
 * share chooser. The other tests check Back's confirmation dialog and that ViewFilesActivity lists
 * pictures written by AppUtil.saveBitmap.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import common.AppUtil;
import model.Image;
import stubs.MediaStoreProvider;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Save and share (Back asks first), and My work. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    /**
     * Every save and query in these tests uses the external images collection.
     */
    private final Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    @Before
    public void setUp() {
        TestSupport.pointAppAtServer();
        MediaStoreProvider.install();
        // The chained assignment gives packageName, packageFolder and packageId the same value.
        FrameSettings.packageName = FrameSettings.packageFolder = FrameSettings.packageId = "11";
        FrameSettings.frameIndex = 0;
        FrameSettings.frameName = "f101.png";
        FrameSettings.frameUrl = "frames/11/f101.png";
    }

    /**
     * Returns the display name, relative path and _ID of the first matching row, in projection
     * order, or null when no row matches; try-with-resources closes the cursor.
     */
    private String[] row(Uri uri, String selection, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH,
                        MediaStore.Images.Media._ID}, selection, args, null)) {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2)} : null;
        }
    }

    @Test
    public void saveStoresPictureAndShareSendsIt() throws Exception {
        PhotoFramesActivity editor = Robolectric.buildActivity(PhotoFramesActivity.class).setup().get();
        ImageView frame = editor.findViewById(R.id.imgFrames);
        // Saving waits for a BitmapDrawable, so the frame is part of the saved picture.
        TestSupport.waitUntil("frame", () -> frame.getDrawable() instanceof BitmapDrawable);
        editor.findViewById(R.id.save).performClick();
        // peek leaves the intent queued until it appears; getNextStartedActivity then takes it.
        TestSupport.waitUntil("share screen", () -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), started.getComponent().getClassName());
        // With a default of 0, a missing extra fails the assert.
        assertEquals(1, started.getIntExtra("chooseType", 0));
        String name = started.getStringExtra("filename");
        assertTrue(name, name.endsWith("_FFS.jpg"));

        String[] saved = row(images, MediaStore.Images.Media.DISPLAY_NAME + " = ?", name);
        assertNotNull("row in media store", saved);
        // RELATIVE_PATH must contain the app_path string, so pictures go into the app's own
        // folder.
        assertTrue(saved[1], saved[1].contains(editor.getString(R.string.app_path)));

        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, started).setup().get();
        // The _ID read as text becomes the item Uri; the same Uri must arrive as EXTRA_STREAM in
        // the send intent.
        Uri uri = ContentUris.withAppendedId(images, Long.parseLong(saved[2]));
        byte[] jpeg;
        try (InputStream in = share.getContentResolver().openInputStream(uri)) {
            jpeg = in.readAllBytes();
        }
        // Every JPEG starts with the bytes FF D8; masking each byte to unsigned and joining the
        // two gives 0xFFD8.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        // The frame's border (0xDC3232 in the server's f101.png) is in the saved picture.
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Samples the pixel at mid width, two rows below the top edge, inside the frame's border.
        int border = picture.getPixel(picture.getWidth() / 2, 2);
        assertEquals(0xDC, Color.red(border), 12);
        assertEquals(0x32, Color.green(border), 12);
        assertNotNull(((ImageView) share.findViewById(R.id.imgShare)).getDrawable());
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Once shared, Back leaves without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        // A name the media store doesn't hold: says so, and share does nothing.
        Intent missing = new Intent(started).putExtra("filename", "none.jpg");
        PhotoShareActivity none = Robolectric.buildActivity(PhotoShareActivity.class, missing).setup().get();
        assertEquals(none.getString(R.string.screen_share_not_found), ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.btnShare).performClick();
        // Null means the share button started nothing.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void backBeforeSaveAsksThenExits() {
        PhotoFramesActivity editor = Robolectric.buildActivity(PhotoFramesActivity.class).setup().get();
        // Back before saving shows a dialog and leaves the editor running until the positive
        // button is pressed.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(editor.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets any work posted by the button run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void myWorkListsSavedPicturesAndOpensOne() {
        // Built before any save, so the message view shows and the grid adapter is empty.
        ViewFilesActivity empty = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtMsg).getVisibility());
        assertEquals(0, ((GridView) empty.findViewById(R.id.gridFiles)).getAdapter().getCount());

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // Both files are written through AppUtil.saveBitmap, so a newly built ViewFilesActivity
        // finds them through the media store.
        AppUtil.saveBitmap(empty, empty, bitmap, "a_FFS.jpg");
        AppUtil.saveBitmap(empty, empty, bitmap, "b_FFS.jpg");

        ViewFilesActivity work = Robolectric.buildActivity(ViewFilesActivity.class).setup().get();
        GridView grid = work.findViewById(R.id.gridFiles);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, work.findViewById(R.id.txtMsg).getVisibility());
        // Clicks the second item; the started intent's filename must equal that item's
        // DISPLAY_NAME.
        grid.performItemClick(null, 1, 1);
        Intent started = shadowOf(work).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("chooseType", 0));
        // Querying the item's own Uri with no selection returns its row, and column 0 is the
        // display name.
        String shown = row(((Image) grid.getAdapter().getItem(1)).getUri(), null)[0];
        assertEquals(shown, started.getStringExtra("filename"));
    }
}
