/*
 * Static helpers shared across screens. Image loads and file downloads both go through one lazily
 * built Volley queue. loadImage tags the view with the address it shows and drops answers for
 * older addresses. decodeBitmap reads the picture twice: once for its size and once to decode it
 * sampled. saveBitmap writes into the media store only on Android 10 and later.
 */
package common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.fenveno.dualphotoeditor.FrameSettings;
import com.fenveno.dualphotoeditor.Global;
import com.fenveno.dualphotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers shared by the screens: screen settings, server URLs, ad unit ids, and loading, caching,
 * decoding and saving images. Images are fetched through one Volley queue.
 */
public class AppUtil {
    // Image kinds, which choose the placeholder shown while an image loads.
    public static final int IMAGE_KIND = 0;
    /**
     * STICKER_KIND gives a transparent placeholder; every other value gives light grey.
     */
    public static final int STICKER_KIND = 1;

    /**
     * Built on the first load or download, then reused by all later ones.
     */
    private static RequestQueue requestQueue;

    /**
     * Sets FrameSettings.screenWidth and FrameSettings.androidVersion.
     */
    public static void init() {
        // Pixels of the whole display, read from system resources when init is called.
        FrameSettings.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        FrameSettings.androidVersion = Build.VERSION.SDK_INT;
    }

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String text) {
        // Example: "   " trims to "" and counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /**
     * The API address of path, e.g. an endpoint name or a thumbnail path.
     */
    public static String buildUrl(String path) {
        // Plain concatenation: no slash is added between base and path.
        return Global.apiBaseUrl + path;
    }

    /**
     * The media address of an image path.
     */
    public static String buildImageUrl(String path) {
        // Plain concatenation of the three parts in this order.
        return Global.apiKey + Global.folderName + path;
    }

    /**
     * Hands the ad unit text back unchanged: there is no decoder (see CipherHelper).
     */
    public static String decode(String adUnitResource) {
        return adUnitResource;
    }

    private static RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to an activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Shows the image in the view: an address starting with "http" is fetched, anything else is
     * decoded from that local file. A placeholder (grey for images, clear for stickers) shows
     * until then. A late answer for an address the view no longer shows is dropped.
     */
    public static void loadImage(Context context, int kind, ImageView view, String urlOrPath) {
        try {
            // The placeholder first replaces whatever a recycled view showed before.
            view.setImageDrawable(new ColorDrawable(kind == STICKER_KIND ? Color.TRANSPARENT : Color.LTGRAY));
            // The tag records the address this view should now show.
            view.setTag(urlOrPath);
            if (urlOrPath.startsWith("http")) {
                ImageRequest request = new ImageRequest(urlOrPath, bitmap -> {
                    // A view reused for another address meanwhile has a different tag, so the late
                    // bitmap is ignored.
                    if (urlOrPath.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, Throwable::printStackTrace);
                getQueue(context).add(request);
            } else {
                // decodeFile returns null for a missing or unreadable file, which leaves the
                // placeholder in place.
                Bitmap bitmap = BitmapFactory.decodeFile(urlOrPath);
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        } catch (Exception ex) {
            // A null address, for example, fails at startsWith and ends up here.
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the file at url into target, making target's folder first. key tags the request.
     */
    public static void cacheImage(Context context, String key, File target, String url) {
        cacheImage(context, key, target, url, null);
    }

    /**
     * As above; onDone, when given, runs on the main thread once the download has ended, written
     * or failed.
     */
    public static void cacheImage(Context context, String key, File target, String url, Runnable onDone) {
        try {
            File parent = target.getParentFile();
            // Creates any missing parent folders so the FileOutputStream below can open the
            // target.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Volley delivers this on the main thread, so the write happens there, and an existing
            // target is overwritten.
            BytesRequest request = new BytesRequest(url, data -> {
                try (FileOutputStream out = new FileOutputStream(target)) {
                    out.write(data);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (onDone != null) {
                    onDone.run();
                }
            }, error -> {
                error.printStackTrace();
                if (onDone != null) {
                    onDone.run();
                }
            });
            // The tag lets the queue cancel all downloads under the same key at once.
            request.setTag(key);
            getQueue(context).add(request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A GET whose answer is the raw body.
     */
    private static class BytesRequest extends Request<byte[]> {
        private final Response.Listener<byte[]> listener;

        BytesRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The whole body is the result; cache headers are parsed so Volley can cache the
            // response.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] data) {
            listener.onResponse(data);
        }
    }

    /**
     * A null stream becomes an IOException, so callers handle a single failure type.
     */
    private static InputStream open(ContentResolver resolver, Uri uri) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    /**
     * Decodes the picture at uri so that neither side is above maxSide: sampled down by a power
     * of two to at most twice maxSide, then scaled. Null when the data is no picture.
     */
    public static Bitmap decodeBitmap(Uri uri, Context context, int maxSide) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size into outWidth and outHeight and decodes no
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(resolver, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // Example: 4000x3000 with maxSide 1000: 4000 > 2000 doubles sampleSize to 2; 2000 and 1500
        // are not above 2000, so the decode is 2000x1500.
        while (options.outWidth / sampleSize > maxSide * 2 || options.outHeight / sampleSize > maxSide * 2) {
            sampleSize *= 2;
        }
        // Fresh options, so the second pass decodes pixels instead of only reading bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap;
        try (InputStream in = open(resolver, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        int largest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (largest > maxSide) {
            // Continuing the example: 1000 / 2000 = 0.5 scales 2000x1500 to 1000x750.
            float scale = (float) maxSide / largest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the same bitmap, which must then not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * From Android 10 on, saves the bitmap as a JPEG called name into the media store under
     * Pictures/app_path. Earlier versions save through PhotoFramesActivity instead, so this does
     * nothing there. The activity is not needed here.
     */
    public static void saveBitmap(Context context, Activity activity, Bitmap bitmap, String name) {
        // Before Android 10 this returns at once and writes nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // Example: DIRECTORY_PICTURES + "/" + the app_path text, which is the folder
            // ViewFilesActivity queries.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/" + context.getResources().getString(R.string.app_path));
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("Cannot add " + name + " to the media store");
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Cannot write " + uri);
                }
                // Quality 100 is the least JPEG compression.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception ex) {
            // Failures are only printed; the caller gets no sign that saving failed.
            ex.printStackTrace();
        }
    }
}
