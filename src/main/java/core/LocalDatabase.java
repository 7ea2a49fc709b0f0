/*
 * Stores the server's replies in SQLite and reads them back as model objects. Save methods copy
 * the named JSON fields into columns of the same name and write with insert-or-replace keyed on
 * the server ids. The read methods all go through list, which runs a query and maps each row with
 * a RowReader. Lists come back in rowid order. Sticker packs are saved by update-then-insert,
 * because a replace would reset the local downloaded flag.
 */
package core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import common.PackageItem;
import model.Category;
import model.Frame;
import model.Sticker;
import model.StickerPack;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Local copy of what the server sent: the ad config with its placements and app list, the frame
 * categories, packages and frames, and the sticker packs with their stickers. Columns carry the
 * server's JSON field names. A row saved again under the same server id replaces the old one, so
 * lists never double; a sticker pack keeps its downloaded flag through that.
 */
public class LocalDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "dual_photo_editor.db";
    /**
     * Raising this runs onUpgrade, which throws all stored data away.
     */
    private static final int DB_VERSION = 1;

    /**
     * Must name every table that onCreate makes, or an upgrade would find the missing one already
     * there and fail to create it.
     */
    private static final String[] TABLES = {"config", "placements", "apps", "categories", "packages",
            "frames", "sticker_packs", "stickers"};

    public LocalDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds at most one row, id 1; the defaults apply to fields absent from the reply.
        db.execSQL("CREATE TABLE config (id INTEGER PRIMARY KEY, sync_time TEXT, sync_interval INTEGER DEFAULT 0, "
                + "share_link TEXT, ads_enabled INTEGER DEFAULT 0, banner_enabled INTEGER DEFAULT 0, "
                + "interstitial_enabled INTEGER DEFAULT 0, native_enabled INTEGER DEFAULT 0, frequency INTEGER DEFAULT 3)");
        db.execSQL("CREATE TABLE placements (placement_id INTEGER PRIMARY KEY, placement_name TEXT, ad_unit TEXT)");
        db.execSQL("CREATE TABLE apps (app_id INTEGER PRIMARY KEY, app_name TEXT, app_package TEXT, app_icon TEXT, "
                + "position INTEGER)");
        // The key pairs id with frame type, so the same category id can exist once per frame type.
        db.execSQL("CREATE TABLE categories (category_id INTEGER, category_name TEXT, category_folder TEXT, "
                + "category_file TEXT, frame_type INTEGER, PRIMARY KEY (category_id, frame_type))");
        db.execSQL("CREATE TABLE packages (package_id TEXT PRIMARY KEY, package_name TEXT, package_title TEXT, "
                + "category_id INTEGER, is_trending INTEGER DEFAULT 0, package_cover TEXT, frame_type INTEGER)");
        // Keyed with the package id, so the same frame id can exist in several packages.
        db.execSQL("CREATE TABLE frames (frame_id INTEGER, frame_name TEXT, frame_url TEXT, package_id TEXT, "
                + "PRIMARY KEY (frame_id, package_id))");
        db.execSQL("CREATE TABLE sticker_packs (sticker_package_id INTEGER PRIMARY KEY, sticker_package_name TEXT, "
                + "sticker_package TEXT, tot_sticker INTEGER DEFAULT 0, is_trending INTEGER DEFAULT 0, "
                + "sticker_cover TEXT, folder_path TEXT, downloaded INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE stickers (sticker_id INTEGER, sticker_name TEXT, sticker_path TEXT, pack_id INTEGER, "
                + "PRIMARY KEY (sticker_id, pack_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Everything here can be fetched again, so an upgrade starts over.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * The values of the given keys that the object has and that are not JSON null, as text under
     * the same names. Missing ones are left out, so their columns keep their defaults.
     */
    private static ContentValues copy(JSONObject json, String... keys) {
        // Example: {"ads_enabled": 1} gives "1"; the column's INTEGER affinity stores it as 1, so
        // getInt reads 1. A missing key counts as null and is skipped.
        ContentValues values = new ContentValues();
        for (String key : keys) {
            if (!json.isNull(key)) {
                values.put(key, json.optString(key));
            }
        }
        return values;
    }

    private void replace(String table, ContentValues values) {
        // A replace deletes the conflicting row and inserts the new one, so columns absent from
        // values revert to their defaults. In tables without an INTEGER PRIMARY KEY the row also
        // gets a new rowid, which moves it in rowid order.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads one item from the cursor's current row.
     */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    private <T> ArrayList<T> list(String sql, RowReader<T> reader, String... args) {
        ArrayList<T> items = new ArrayList<>();
        // The cursor is closed when the loop ends, even if the reader throws.
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                items.add(reader.read(cursor));
            }
        }
        return items;
    }

    private static String flag(boolean value) {
        // Query arguments are text; the column's integer affinity turns "1" or "0" into a number
        // for the comparison.
        return value ? "1" : "0";
    }

    /**
     * The stored ad config, with the time it was synced, or null when there is none.
     */
    public AdConfig getLastSync() {
        ArrayList<AdConfig> configs = list("SELECT sync_time, sync_interval, share_link, ads_enabled, banner_enabled, "
                + "interstitial_enabled, native_enabled, frequency FROM config LIMIT 1", c -> {
            // Column indexes follow the SELECT order above.
            String syncTime = c.isNull(0) ? "" : c.getString(0);
            // A blank link is treated like none.
            String shareLink = c.isNull(2) || c.getString(2).trim().isEmpty() ? null : c.getString(2);
            return new AdConfig(syncTime, c.getInt(1), shareLink, c.getInt(3) == 1, c.getInt(4) == 1,
                    c.getInt(5) == 1, c.getInt(6) == 1, c.getInt(7));
        });
        // Only the first row is used; saveConfig always writes id 1.
        return configs.isEmpty() ? null : configs.get(0);
    }

    /**
     * Keeps the "result" object of the ads reply as the one config row, synced at syncTime.
     */
    public void saveConfig(JSONObject result, String syncTime) {
        ContentValues values = copy(result, "sync_interval", "share_link", "ads_enabled", "banner_enabled",
                "interstitial_enabled", "native_enabled", "frequency");
        // The fixed id makes each save replace the single row instead of adding one.
        values.put("id", 1);
        values.put("sync_time", syncTime);
        replace("config", values);
    }

    public void savePlacement(JSONObject placement) {
        replace("placements", copy(placement, "placement_id", "placement_name", "ad_unit"));
    }

    public void clearApps() {
        // Meant to run before a fresh series of saveApp calls, so that apps no longer in the reply
        // disappear.
        getWritableDatabase().delete("apps", null, null);
    }

    /**
     * Saves an entry of the ads reply's "app_list" at the given place in the list.
     */
    public void saveApp(JSONObject app, int order) {
        ContentValues values = copy(app, "app_id", "app_name", "app_package", "app_icon");
        // getOurApps sorts by this value, e.g. orders 0, 1, 2 come back in that order.
        values.put("position", order);
        replace("apps", values);
    }

    public ArrayList<OurApp> getOurApps() {
        return list("SELECT app_name, app_package, app_icon FROM apps ORDER BY position",
                c -> new OurApp(c.getString(0), c.getString(1), c.getString(2)));
    }

    public void saveCategory(JSONObject category, int frameType) {
        ContentValues values = copy(category, "category_id", "category_name", "category_folder", "category_file");
        // Part of the key, so the same category saved for two frame types yields two rows.
        values.put("frame_type", frameType);
        replace("categories", values);
    }

    public ArrayList<Category> getCategories(int frameType) {
        return list("SELECT category_id, category_name, category_folder, category_file FROM categories "
                        + "WHERE frame_type = ? ORDER BY rowid",
                c -> new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)),
                String.valueOf(frameType));
    }

    public void savePackage(JSONObject item, int frameType) {
        ContentValues values = copy(item, "package_id", "package_name", "package_title", "category_id",
                "is_trending", "package_cover");
        values.put("frame_type", frameType);
        replace("packages", values);
    }

    public ArrayList<PackageItem> getPackages(int frameType, int categoryId, boolean trending) {
        // A package without is_trending in its JSON keeps the default 0 and so appears only in the
        // non-trending list.
        return list("SELECT package_id, package_name, package_title, package_cover, is_trending FROM packages "
                        + "WHERE frame_type = ? AND category_id = ? AND is_trending = ? ORDER BY rowid",
                c -> new PackageItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4) == 1),
                String.valueOf(frameType), String.valueOf(categoryId), flag(trending));
    }

    public void saveFrame(JSONObject frame, String packageId) {
        ContentValues values = copy(frame, "frame_id", "frame_name", "frame_url");
        values.put("package_id", packageId);
        replace("frames", values);
    }

    public ArrayList<Frame> getFrames(String packageId) {
        // Ordered by rowid, i.e. the order in which the frames were last saved.
        return list("SELECT frame_id, frame_name, frame_url FROM frames WHERE package_id = ? ORDER BY rowid",
                c -> new Frame(c.getInt(0), c.getString(1), c.getString(2)), packageId);
    }

    /**
     * Saves an entry of the sticker pack reply, with the reply's sticker_folder_path. A pack
     * already stored is updated in place, so its downloaded flag stays.
     */
    public void saveStickerPack(JSONObject pack, String folderPath) {
        ContentValues values = copy(pack, "sticker_package_id", "sticker_package_name", "sticker_package",
                "tot_sticker", "is_trending", "sticker_cover");
        values.put("folder_path", folderPath);
        SQLiteDatabase db = getWritableDatabase();
        // The update leaves downloaded untouched, which keeps the flag for a pack already stored.
        int updated = db.update("sticker_packs", values, "sticker_package_id = ?",
                new String[]{pack.optString("sticker_package_id")});
        if (updated == 0) {
            // Reached only when no row has this id; a new pack starts with downloaded set to 0.
            db.insert("sticker_packs", null, values);
        }
    }

    /**
     * The trailing space is needed because each query appends its WHERE clause directly.
     */
    private static final String STICKER_PACK_COLUMNS = "SELECT sticker_package_id, sticker_package_name, "
            + "sticker_package, folder_path, sticker_cover, tot_sticker, is_trending, downloaded FROM sticker_packs ";

    private static StickerPack readStickerPack(Cursor c) {
        // The indexes must follow the column order of STICKER_PACK_COLUMNS.
        return new StickerPack(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getInt(5), c.getInt(6) == 1, c.getInt(7) == 1);
    }

    /**
     * The trending or the other packs, or null when no pack is stored at all.
     */
    public ArrayList<StickerPack> getStickerPacks(boolean trending) {
        // Null means the table is empty; an empty list means packs exist but none with this flag.
        if (DatabaseUtils.queryNumEntries(getReadableDatabase(), "sticker_packs") == 0) {
            return null;
        }
        return list(STICKER_PACK_COLUMNS + "WHERE is_trending = ? ORDER BY rowid", LocalDatabase::readStickerPack,
                flag(trending));
    }

    public ArrayList<StickerPack> getDownloadedStickerPacks() {
        return list(STICKER_PACK_COLUMNS + "WHERE downloaded = 1 ORDER BY rowid", LocalDatabase::readStickerPack);
    }

    public void setPackDownloaded(String packId, boolean downloaded) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded ? 1 : 0);
        // An id matching no row changes nothing, and nothing reports it.
        getWritableDatabase().update("sticker_packs", values, "sticker_package_id = ?", new String[]{packId});
    }

    public void saveSticker(JSONObject sticker, int packId) {
        ContentValues values = copy(sticker, "sticker_id", "sticker_name", "sticker_path");
        values.put("pack_id", packId);
        // Keyed with the pack id, so a sticker id may repeat across packs.
        replace("stickers", values);
    }

    public ArrayList<Sticker> getStickers(int packId) {
        return list("SELECT sticker_id, sticker_name, sticker_path FROM stickers WHERE pack_id = ? ORDER BY rowid",
                c -> new Sticker(c.getInt(0), c.getString(1), c.getString(2)), String.valueOf(packId));
    }
}
