/*
 * Checks, through the app-wide Global.localDatabase, that LocalDatabase keeps one row per key when
 * the same JSON is saved twice, and that its reads filter correctly. Each test saves its data in
 * two identical rounds, so any count above one per key shows a duplicated row. The second test
 * also checks trending splits for packages and sticker packs, and that saving a sticker pack again
 * after setPackDownloaded keeps the downloaded flag.
 */
package com.fenveno.dualphotoeditor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.PackageItem;
import core.LocalDatabase;
import core.OurApp;
import model.StickerPack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the local copy that the browsing, sticker and exit screens rest on: a row saved
 * again replaces the old one, the trending split, and a pack's downloaded flag.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * Shortens building JSON literals; the checked JSONException goes on to the test.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void savingAgainReplacesRowsAndKeepsOrder() throws Exception {
        LocalDatabase db = Global.localDatabase;
        for (int round = 0; round < 2; round++) {
            db.saveCategory(json("{\"category_id\":1,\"category_name\":\"Nature\"}"), 1);
            // The same category saved under second arguments 1 and 2 gives one row for each value,
            // so that argument is part of the row's key.
            db.saveCategory(json("{\"category_id\":1,\"category_name\":\"Nature\"}"), 2);
            db.saveFrame(json("{\"frame_id\":101,\"frame_name\":\"f101.png\",\"frame_url\":\"u\"}"), "11");
            db.saveFrame(json("{\"frame_id\":102,\"frame_name\":\"f102.png\",\"frame_url\":\"u\"}"), "11");
            db.saveApp(json("{\"app_id\":1,\"app_name\":\"Dual Collage\"}"), 1);
            db.saveApp(json("{\"app_id\":2,\"app_name\":\"Dual Sketch\"}"), 0);
        }
        assertEquals(1, db.getCategories(1).size());
        assertEquals(1, db.getCategories(2).size());
        assertEquals(2, db.getFrames("11").size());
        List<String> apps = new ArrayList<>();
        for (OurApp app : db.getOurApps()) {
            apps.add(app.getName());
        }
        // Dual Sketch comes first because it was saved with 0 and Dual Collage with 1, so the
        // order follows that argument, not app_id or save order.
        assertEquals(Arrays.asList("Dual Sketch", "Dual Collage"), apps);
    }

    @Test
    public void packagesAndStickerPacksSplitByTrendingWithoutDoubling() throws Exception {
        LocalDatabase db = Global.localDatabase;
        // getStickerPacks returns null, not an empty list, when nothing is stored.
        assertNull("nothing stored yet", db.getStickerPacks(true));
        for (int round = 0; round < 2; round++) {
            db.savePackage(json("{\"package_id\":\"11\",\"category_id\":1,\"is_trending\":1}"), 1);
            db.savePackage(json("{\"package_id\":\"12\",\"category_id\":1,\"is_trending\":0}"), 1);
            db.savePackage(json("{\"package_id\":\"21\",\"category_id\":2,\"is_trending\":1}"), 1);
            db.saveStickerPack(json("{\"sticker_package_id\":1,\"sticker_package\":\"emoji\",\"is_trending\":1}"), "stickers/");
            db.saveStickerPack(json("{\"sticker_package_id\":2,\"sticker_package\":\"hearts\",\"is_trending\":0}"), "stickers/");
            // Pack 1 is marked in each round, so the second round's save happens after the flag is
            // already set.
            db.setPackDownloaded("1", true);
        }
        List<PackageItem> trending = db.getPackages(1, 1, true);
        assertEquals(1, trending.size());
        assertEquals("11", trending.get(0).getPackageId());
        assertEquals("12", db.getPackages(1, 1, false).get(0).getPackageId());
        assertEquals(1, db.getPackages(1, 1, false).size());
        // All three packages were saved with 1 as the second argument, and package 21 is trending
        // in category 2. An empty list here shows that getPackages' first argument filters on that
        // saved value and its second argument on category_id.
        assertTrue(db.getPackages(2, 1, true).isEmpty());

        // The pack saved again after its download keeps the flag.
        db.saveStickerPack(json("{\"sticker_package_id\":1,\"sticker_package\":\"emoji\",\"is_trending\":1}"), "stickers/");
        List<StickerPack> trendingPacks = db.getStickerPacks(true);
        assertEquals(1, trendingPacks.size());
        assertTrue(trendingPacks.get(0).isDownloaded());
        // The non-trending list holds only hearts, and getFolder returns the sticker_package name.
        assertEquals("hearts", db.getStickerPacks(false).get(0).getFolder());
        assertEquals(1, db.getStickerPacks(false).size());
    }
}
