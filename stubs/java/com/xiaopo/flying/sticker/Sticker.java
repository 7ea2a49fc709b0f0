// Stand-in for com.xiaopo.flying.sticker.Sticker (the StickerView library), written for this
// project: the base of the drawable and text stickers.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Something placed on a StickerView: content of getWidth() x getHeight() drawn through its matrix,
 * mirrored horizontally about its centre while flipped.
 */
public abstract class Sticker {
    private final Matrix matrix = new Matrix();
    private boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Drawable getDrawable();

    /**
     * Draws the content in the sticker's own coordinates (0,0 to width,height).
     */
    protected abstract void drawContent(Canvas canvas);

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * This stub keeps one flag, while the real Sticker keeps separate horizontal and vertical
     * flips.
     */
    public boolean isFlipped() {
        return flipped;
    }

    void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        drawContent(canvas);
        canvas.restore();
    }

    /**
     * True when the view point (x, y) falls on the sticker, found through the inverse matrix.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * The corners in view coordinates as x,y pairs: left-top, right-top, left-bottom,
     * right-bottom (the order of the icon gravities 0 to 3).
     */
    float[] getMappedCorners() {
        float width = getWidth();
        float height = getHeight();
        float[] corners = {0, 0, width, 0, 0, height, width, height};
        matrix.mapPoints(corners);
        return corners;
    }

    PointF getMappedCenter() {
        float[] center = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }
}
