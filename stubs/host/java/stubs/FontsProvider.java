/*
 * Stand-in for a host part: the Google Fonts provider that Google Play services supplies on a
 * device (authority com.google.android.gms.fonts, package com.google.android.gms). Runs and tests
 * install it; the app's manifest does not declare it. It knows the families of the app's
 * R.array.family_names and serves each as a copy of a font this machine has (DejaVu Sans from
 * Debian's fonts-dejavu-core), so downloadable fonts load without a network.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import com.fenveno.dualphotoeditor.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the fonts query ("name=Lobster&amp;weight=400&amp;italic=0&amp;besteffort=true", the
 * first selection argument) with one row in FontsContractCompat.Columns: RESULT_CODE_OK and a
 * file id for a family of R.array.family_names, else RESULT_CODE_FONT_NOT_FOUND. openFile hands
 * out the font file of that id, a copy of the machine font named after the family in the
 * provider's cache.
 */
public class FontsProvider extends ContentProvider {

    public static final String AUTHORITY = "com.google.android.gms.fonts";
    public static final String PACKAGE = "com.google.android.gms";

    /**
     * Machine fonts tried in order (Debian package fonts-dejavu-core); the system property
     * "stubs.font" names another TrueType file to use first.
     */
    static final String[] FONT_FILES = {
            "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
            "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf",
            "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf",
    };

    /**
     * Registers the provider the way a device with Play services has it: installs the package
     * com.google.android.gms, signed with the first certificate set of
     * R.array.com_google_android_gms_fonts_certs, declares the provider in it and creates it.
     */
    public static FontsProvider install(Context context) {
        Resources resources = context.getResources();
        List<List<byte[]>> certs = FontResourcesParserCompat.readCerts(resources, R.array.com_google_android_gms_fonts_certs);
        List<byte[]> firstSet = certs.get(0);
        Signature[] signatures = new Signature[firstSet.size()];
        for (int i = 0; i < signatures.length; i++) {
            signatures[i] = new Signature(firstSet.get(i));
        }

        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = PACKAGE;
        applicationInfo.enabled = true;

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.signatures = signatures;

        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = AUTHORITY;
        providerInfo.packageName = PACKAGE;
        providerInfo.name = FontsProvider.class.getName();
        providerInfo.applicationInfo = applicationInfo;
        providerInfo.exported = true;
        providerInfo.enabled = true;

        ShadowPackageManager packageManager = Shadows.shadowOf(context.getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.addOrUpdateProvider(providerInfo);
        return Robolectric.buildContentProvider(FontsProvider.class).create(providerInfo).get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> params = parseQuery(selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : "");
        int weight = parseInt(params.get("weight"), 400);
        String italicParam = params.get("italic");
        int italic = ("1".equals(italicParam) || "true".equalsIgnoreCase(italicParam)) ? 1 : 0;

        MatrixCursor cursor = new MatrixCursor(new String[]{
                FontsContractCompat.Columns._ID,
                FontsContractCompat.Columns.FILE_ID,
                FontsContractCompat.Columns.TTC_INDEX,
                FontsContractCompat.Columns.VARIATION_SETTINGS,
                FontsContractCompat.Columns.WEIGHT,
                FontsContractCompat.Columns.ITALIC,
                FontsContractCompat.Columns.RESULT_CODE});
        int index = familyIndex(params.get("name"));
        if (index >= 0 && machineFont() != null) {
            // File ids start at 1: the family's position in family_names plus one.
            cursor.addRow(new Object[]{index + 1, index + 1, 0, null, weight, italic,
                    FontsContractCompat.Columns.RESULT_CODE_OK});
        } else {
            cursor.addRow(new Object[]{0, 0, 0, null, weight, italic,
                    FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND});
        }
        return cursor;
    }

    /**
     * content://com.google.android.gms.fonts/file/&lt;file id&gt;: a read-only descriptor of the
     * family's copy of the machine font.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] families = familyNames();
        int index;
        try {
            index = Integer.parseInt(uri.getLastPathSegment()) - 1;
        } catch (NumberFormatException ex) {
            throw new FileNotFoundException("No font for " + uri);
        }
        File source = machineFont();
        if (index < 0 || index >= families.length || source == null) {
            throw new FileNotFoundException("No font for " + uri);
        }
        File copy = new File(new File(getContext().getCacheDir(), "fonts"), families[index] + ".ttf");
        try {
            if (!copy.exists() || copy.length() != source.length()) {
                copy.getParentFile().mkdirs();
                Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            throw new FileNotFoundException("Cannot copy " + source + ": " + ex.getMessage());
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "font/ttf";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * The first existing file of the "stubs.font" property and FONT_FILES, or null.
     */
    static File machineFont() {
        String property = System.getProperty("stubs.font");
        if (property != null && new File(property).isFile()) {
            return new File(property);
        }
        for (String path : FONT_FILES) {
            File file = new File(path);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private String[] familyNames() {
        return getContext().getResources().getStringArray(R.array.family_names);
    }

    /**
     * Position of the family in R.array.family_names (case ignored), -1 when absent.
     */
    private int familyIndex(String family) {
        if (family == null) {
            return -1;
        }
        String[] families = familyNames();
        for (int i = 0; i < families.length; i++) {
            if (families[i].trim().equalsIgnoreCase(family.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Splits "a=1&amp;b=2" into its keys and values (URL-decoded).
     */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        for (String part : query.split("&")) {
            int equals = part.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String key = part.substring(0, equals).trim();
            String value = part.substring(equals + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception ignored) {
                // A malformed escape keeps the raw text.
            }
            params.put(key, value);
        }
        return params;
    }

    private static int parseInt(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }
}
