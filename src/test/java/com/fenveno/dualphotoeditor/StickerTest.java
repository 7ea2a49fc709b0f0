/*
 * Drives the sticker store, the sticker pack picker and the photo frames editor under Robolectric
 * against the server that setUp points the app at, and checks what reaches Global.localDatabase
 * and the screen. Each test launches activities with launch, waits for network answers with
 * TestSupport.waitUntil, then reads RecyclerViews through item and names, which force a layout so
 * that view holders exist. The tests rely on app-wide state: Global.localDatabase, the static
 * FrameSettings fields and SelectFrameActivity.frameList, which the editor test sets before it
 * launches anything.
 */
package com.fenveno.dualphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.StickerPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker picker and the editor adding its sticker, and the sticker store.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Before
    public void setUp() {
        // Runs before every test, so requests made from onCreate already go to the prepared
        // server.
        TestSupport.pointAppAtServer();
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its first requests are already queued when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and returns the item view at pos. */
    private static View item(RecyclerView list, int pos) {
        // RecyclerView creates view holders only during layout, so without this measure and layout
        // pass findViewHolderForAdapterPosition returns null. A position that does not fit in
        // 1080×1920 still has no holder and throws NullPointerException on itemView.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass, so a list whose answer has not arrived yet gives
        // an empty list instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) item(list, i).findViewById(R.id.txt_category_name)).getText().toString());
        }
        return names;
    }

    private static List<Integer> downloaded() {
        List<Integer> ids = new ArrayList<>();
        // Keeps the database's order; the tests compare whole lists, so both order and duplicates
        // count.
        for (StickerPack pack : Global.localDatabase.getDownloadedStickerPacks()) {
            ids.add(pack.getId());
        }
        return ids;
    }

    @Test
    public void storeListsDownloadsAndRemovesPacks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class);
        StickerStoreActivity store = launch(StickerStoreActivity.class, intent);
        // Taken right after launch, so this is the progress dialog shown while the first sticker
        // pack request runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        RecyclerView trending = store.findViewById(R.id.rv_special_sticker_package);
        RecyclerView normal = store.findViewById(R.id.rv_normal_sticker_package);
        // The adapter is set only once the packs are listed. After the wait, the dialog must be
        // gone and the two lists must hold the expected names.
        TestSupport.waitUntil("sticker packs", () -> normal.getAdapter() != null);
        assertFalse(progress.isShowing());
        assertEquals(List.of("Emoji"), names(trending));
        assertEquals(List.of("Hearts", "Stars"), names(normal));

        // Clicking an undownloaded pack starts its download. The wait ends when pack id 1 (Emoji,
        // as the next assertion shows) has its 3 stickers stored locally.
        item(trending, 0).performClick();
        TestSupport.waitUntil("Emoji's stickers", () -> Global.localDatabase.getStickers(1).size() == 3);
        assertEquals(List.of(1), downloaded());
        assertEquals(View.VISIBLE, item(trending, 0).findViewById(R.id.txt_download_badge).getVisibility());

        // The remove button in the same item undoes the download: the downloaded list is empty
        // again and the badge is hidden.
        item(trending, 0).findViewById(R.id.btnRemoveStickerPack).performClick();
        assertEquals(List.of(), downloaded());
        assertEquals(View.GONE, item(trending, 0).findViewById(R.id.txt_download_badge).getVisibility());

        // Cached now: a second visit lists them at once and refreshes without a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Names are read with no waitUntil, so they must come from what the first visit stored.
        // The shown-dialog count taken before launch must not grow, which proves no progress
        // dialog appears.
        StickerStoreActivity again = launch(StickerStoreActivity.class, intent);
        assertEquals(List.of("Emoji"), names(again.findViewById(R.id.rv_special_sticker_package)));
        assertEquals(List.of("Hearts", "Stars"), names(again.findViewById(R.id.rv_normal_sticker_package)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A cached pack that the server no longer has stickers for: the progress closes, no mark. */
    @Test
    public void aPackWithNoStickersOnTheServerClosesTheProgress() throws Exception {
        // Stores pack 9 directly in the local database with tot_sticker 3, so on launch it is the
        // only cached entry of the normal list and can be clicked without waiting for the network.
        Global.localDatabase.saveStickerPack(new JSONObject().put("sticker_package_id", 9)
                .put("sticker_package_name", "Gone").put("sticker_package", "gone").put("tot_sticker", 3)
                .put("is_trending", 0).put("sticker_cover", "gone/cover.png"), "stickers/");
        StickerStoreActivity store = launch(StickerStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerStoreActivity.class));
        item(store.findViewById(R.id.rv_normal_sticker_package), 0).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The progress dialog must close even though no stickers arrive, and the pack must not be
        // marked as downloaded.
        TestSupport.waitUntil("progress closed", () -> !progress.isShowing());
        assertEquals(List.of(), downloaded());
    }

    @Test
    public void pickerHandsChosenStickerToEditor() {
        // Static state that outlives a single activity. It is set before launch so the editor
        // opens on a known frame, and packageFolder is checked at the end to show that the sticker
        // round trip leaves it unchanged.
        FrameSettings.frameType = 1;
        FrameSettings.packageId = "11";
        FrameSettings.packageName = FrameSettings.packageFolder = "nature_forest";
        FrameSettings.frameName = "f101.png";
        FrameSettings.frameUrl = "frames/11/f101.png";
        FrameSettings.frameIndex = 0;
        SelectFrameActivity.frameList = null;
        PhotoFramesActivity editor = launch(PhotoFramesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoFramesActivity.class));
        editor.findViewById(R.id.emoji_smily).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(editor).getNextStartedActivityForResult();
        // The picker is started for a result with code 8. The same intent is later used to hand
        // the picker's answer back to the editor.
        assertEquals(8, toPicker.requestCode);

        // None downloaded: the picker says so; its store button opens the store.
        SelectStickerPackActivity picker = launch(SelectStickerPackActivity.class, toPicker.intent);
        // With nothing downloaded, the message view is visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.txtMsg).getVisibility());
        picker.findViewById(R.id.btnStickerStore).performClick();
        // The store is also started for a result, so its return reaches the picker only through
        // receiveResult.
        Intent toStore = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(StickerStoreActivity.class.getName(), toStore.getComponent().getClassName());

        StickerStoreActivity store = launch(StickerStoreActivity.class, toStore);
        RecyclerView normal = store.findViewById(R.id.rv_normal_sticker_package);
        TestSupport.waitUntil("sticker packs", () -> normal.getAdapter() != null);
        // Downloads the first two normal packs one after the other. count is copied out of i
        // because the lambda needs an effectively final value, and each wait ends only when the
        // downloaded list has grown to that size.
        for (int i = 0; i < 2; i++) {
            int count = i + 1;
            item(normal, i).performClick();
            TestSupport.waitUntil("pack " + count, () -> downloaded().size() == count);
        }
        // Robolectric does not pass results between separately built activities, so the store's
        // RESULT_OK is handed to the picker here. After that, the picker must hide its message.
        shadowOf(picker).receiveResult(toStore, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, picker.findViewById(R.id.txtMsg).getVisibility());

        RecyclerView packs = picker.findViewById(R.id.rv_sticker_pack);
        RecyclerView stickers = picker.findViewById(R.id.rv_stickers);
        assertEquals(List.of("Hearts", "Stars"), names(packs));
        // Position 1 is Stars. Selecting it fills the sticker list, whose first item carries the
        // file name as its content description.
        item(packs, 1).performClick();
        assertEquals("stars_1.png", item(stickers, 0).findViewById(R.id.img_frames).getContentDescription());
        item(stickers, 0).performClick();
        // The picker finishes only after answering, so the test waits until finishing before
        // reading the result code and intent.
        TestSupport.waitUntil("the picker's answer", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // imgPath is a local file path. Its name and a non-zero length show that the chosen
        // sticker was written to disk.
        File file = new File(data.getStringExtra("imgPath"));
        assertEquals("stars_1.png", file.getName());
        assertTrue(file.length() > 0);

        // Hands the picker's data to the editor under the original request, after which the
        // editor's StickerView must hold a current sticker.
        shadowOf(editor).receiveResult(toPicker.intent, Activity.RESULT_OK, data);
        StickerView stickerView = editor.findViewById(R.id.sticker_view_new);
        assertNotNull(stickerView.getCurrentSticker());
        assertEquals("nature_forest", FrameSettings.packageFolder);
    }
}
