// Stand-in for com.xiaopo.flying.sticker.DrawableSticker (the StickerView library), written for
// this project.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A sticker showing a drawable at its intrinsic size (100 px for a side the drawable doesn't
 * have).
 */
public class DrawableSticker extends Sticker {
    private static final int FALLBACK_SIZE = 100;

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getWidth() {
        // The real DrawableSticker returns the intrinsic size as it is, with no 100 px fallback.
        return drawable != null && drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : FALLBACK_SIZE;
    }

    @Override
    public int getHeight() {
        return drawable != null && drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : FALLBACK_SIZE;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }
}
