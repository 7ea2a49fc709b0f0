// Stand-in for com.xiaopo.flying.sticker.BitmapStickerIcon (the StickerView library), written for
// this project.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn at one corner of the selected sticker: gravity 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom. Touching it runs its event.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    private final int gravity;
    private StickerIconEvent event;

    /**
     * This stub is a plain class, while the real BitmapStickerIcon is itself a DrawableSticker.
     */
    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    /**
     * Sets what the icon does when touched.
     */
    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    int getGravity() {
        return gravity;
    }

    StickerIconEvent getEvent() {
        return event;
    }

    /**
     * Draws a filled circle of the given radius around (x, y) with the drawable inside it.
     */
    void draw(Canvas canvas, float x, float y, float radius, Paint circlePaint) {
        canvas.drawCircle(x, y, radius, circlePaint);
        if (drawable != null) {
            int half = (int) (radius * 0.7f);
            drawable.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            drawable.draw(canvas);
        }
    }
}
