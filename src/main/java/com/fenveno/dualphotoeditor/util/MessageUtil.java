/*
 * Stateless static helpers: a short Toast, and a view drawn into a new bitmap.
 */
package com.fenveno.dualphotoeditor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Short messages to the user, and snapshots of views.
 */
public class MessageUtil {

    /**
     * Shows the message as a short Toast.
     */
    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its size. A view not laid out yet is measured
     * and laid out at its layout params' size first (at least 1 by 1).
     */
    public static Bitmap getBitmapFromView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Example: a view not yet laid out with MATCH_PARENT (-1) width gets Math.max(1, -1) = 1,
        // so the bitmap is never zero-sized.
        if (width <= 0 || height <= 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            width = Math.max(1, params != null ? params.width : 1);
            height = Math.max(1, params != null ? params.height : 1);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            // Layout at the origin gives the view the bounds that draw uses.
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view and its children are drawn at the bitmap's top-left corner.
        view.draw(canvas);
        return bitmap;
    }
}
