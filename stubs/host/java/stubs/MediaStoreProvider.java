/*
 * Stand-in for a host part: the device's media store (authority "media"). Runs and tests install
 * it; the app's manifest does not declare it. It keeps the image rows inserted into it in an
 * in-memory SQLite table and each row's file under the provider's files dir, so that saving a
 * picture (Android 10 and later), My Work and sharing find what was saved.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * Images live at content://media/&lt;volume&gt;/images/media, a row at .../media/&lt;id&gt;.
 * Columns: _id, _display_name, mime_type, relative_path, date_added (seconds), _data (the row's
 * file). query takes any projection, selection and sort order on these columns (e.g.
 * "_display_name = ?", "relative_path LIKE ?", "date_added DESC"); insert keeps only these
 * columns and fills date_added, mime_type and _data when missing; openFile reads or writes the
 * row's file.
 */
public class MediaStoreProvider extends ContentProvider {

    public static final String AUTHORITY = "media";
    static final String TABLE = "images";
    static final List<String> COLUMNS = Arrays.asList(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.RELATIVE_PATH,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATA);

    private SQLiteDatabase database;

    /**
     * Registers a fresh media store with Robolectric's content resolver and returns it.
     */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Images.Media.RELATIVE_PATH + " TEXT, "
                + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Images.Media.DATA + " TEXT)");
        return true;
    }

    /**
     * The row id of .../images/media/&lt;id&gt;, -1 for the table itself. Other paths are not
     * served.
     */
    private static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"images".equals(segments.get(1)) || !"media".equals(segments.get(2))) {
            throw new IllegalArgumentException("Not an images uri: " + uri);
        }
        if (segments.size() == 3) {
            return -1;
        }
        return Long.parseLong(segments.get(3));
    }

    /**
     * Adds "_id = ?" to the selection when the uri names one row.
     */
    private static String[] withRow(Uri uri, String selection, String[] selectionArgs, String[] out) {
        long id = rowId(uri);
        if (id < 0) {
            out[0] = selection;
            return selectionArgs;
        }
        String idClause = MediaStore.Images.Media._ID + " = ?";
        out[0] = selection == null || selection.isEmpty() ? idClause : "(" + selection + ") AND " + idClause;
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = String.valueOf(id);
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] where = new String[1];
        String[] args = withRow(uri, selection, selectionArgs, where);
        Cursor cursor = database.query(TABLE, projection, where[0], args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (rowId(uri) >= 0) {
            throw new IllegalArgumentException("Insert into a row: " + uri);
        }
        ContentValues row = known(values);
        if (!row.containsKey(MediaStore.Images.Media.DATE_ADDED)) {
            row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        if (!row.containsKey(MediaStore.Images.Media.MIME_TYPE)) {
            // Every row without a MIME type becomes image/jpeg whatever its display name, while
            // Android's media store derives the type from the display name's extension.
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        }
        long id = database.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            String name = row.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
            File file = new File(new File(getContext().getFilesDir(), "media_store"), id + "_" + (name == null ? "image" : name));
            ContentValues data = new ContentValues();
            data.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            database.update(TABLE, data, MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)});
        }
        Uri rowUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] where = new String[1];
        String[] args = withRow(uri, selection, selectionArgs, where);
        ContentValues row = known(values);
        row.remove(MediaStore.Images.Media._ID);
        if (row.size() == 0) {
            return 0;
        }
        int count = database.update(TABLE, row, where[0], args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] where = new String[1];
        String[] args = withRow(uri, selection, selectionArgs, where);
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Images.Media.DATA}, where[0], args, null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    new File(path).delete();
                }
            }
        }
        int count = database.delete(TABLE, where[0], args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        long id = rowId(uri);
        if (id < 0) {
            return "vnd.android.cursor.dir/image";
        }
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Images.Media.MIME_TYPE},
                MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Opens the row's file: "r" reads what was written, "w" (or "rw", "wt") creates or replaces it.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = rowId(uri);
        if (id < 0) {
            throw new FileNotFoundException("No row in " + uri);
        }
        String path = null;
        try (Cursor cursor = database.query(TABLE, new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media._ID + " = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No row " + uri);
        }
        File file = new File(path);
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        if ((fileMode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 || (fileMode & ParcelFileDescriptor.MODE_READ_WRITE) != 0) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, fileMode);
    }

    /**
     * The values of the table's columns only; others (e.g. is_pending) are dropped.
     */
    private static ContentValues known(ContentValues values) {
        ContentValues row = new ContentValues();
        if (values != null) {
            for (String key : values.keySet()) {
                // Because is_pending is dropped, a newly inserted row shows up in queries at once.
                // On Android, a row inserted with IS_PENDING set to 1 stays hidden from other
                // queries until that flag is cleared.
                if (COLUMNS.contains(key)) {
                    Object value = values.get(key);
                    if (value == null) {
                        row.putNull(key);
                    } else if (value instanceof Number) {
                        row.put(key, ((Number) value).longValue());
                    } else {
                        row.put(key, value.toString());
                    }
                }
            }
        }
        return row;
    }
}
