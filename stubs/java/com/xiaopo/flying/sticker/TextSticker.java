// Stand-in for com.xiaopo.flying.sticker.TextSticker (the StickerView library), written for this
// project. setTextPattern is named for what it does.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A sticker showing text at a fixed size (32sp) over an optional background; the sticker is the
 * text's measured size plus an 8dp padding on each side.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32, metrics));
        paint.setColor(Color.BLACK);
        padding = (int) (8 * metrics.density);
        resizeText();
    }

    /**
     * Sets the background drawable, stretched over the whole sticker.
     */
    public TextSticker setDrawable(Drawable background) {
        this.background = background;
        return this;
    }

    /**
     * Sets the text.
     */
    public TextSticker setText(String text) {
        this.text = text != null ? text : "";
        resizeText();
        return this;
    }

    /**
     * Sets the typeface.
     */
    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        resizeText();
        return this;
    }

    /**
     * Sets the alignment of the lines.
     */
    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        resizeText();
        return this;
    }

    /**
     * Fills the text with a repeated bitmap pattern; null goes back to the plain colour.
     */
    public TextSticker setTextPattern(Bitmap pattern) {
        paint.setShader(pattern != null
                ? new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                : null);
        return this;
    }

    /**
     * Sets the text colour.
     */
    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    /**
     * Lays the text out again at its measured width, which sets the sticker's size.
     */
    @SuppressWarnings("deprecation")
    public TextSticker resizeText() {
        // This stub lays out the text at a fixed size, while the real resizeText shrinks the text
        // size until it fits the background drawable.
        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        return this;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return paint.getColor();
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    @Override
    public int getWidth() {
        // This stub sizes the sticker by its text, while the real TextSticker takes its size from
        // the background drawable.
        return layout.getWidth() + 2 * padding;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
