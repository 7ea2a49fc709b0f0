// Stand-in for com.xiaopo.flying.sticker.StickerView (the StickerView library), written for this
// project.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers in the order added. While unlocked, the current (selected) sticker gets a
 * border and the icons at its corners. A touch selects the top-most sticker under it and drags it,
 * or, on an icon of the current sticker, runs that icon's event. A touch on no sticker clears the
 * selection and is left to the views below. While locked, touches are ignored.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    /**
     * The current sticker's matrix and centre when the touch began, and the finger's distance
     * from that centre, for the zoom event.
     */
    private final Matrix downMatrix = new Matrix();
    private PointF downCenter = new PointF();
    private float downDistance;
    private float lastX, lastY;
    private Sticker currentSticker;
    private BitmapStickerIcon touchedIcon;
    private boolean locked;
    private boolean constrained;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.GRAY);
        iconPaint.setColor(0xCC333333);
        iconRadius = 14 * density;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * Locks (true) or unlocks the view: locked, no border or icons are drawn and touches pass.
     */
    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    /**
     * When constrained, a dragged sticker's centre stays inside the view.
     */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * Adds a sticker centred in the view, scaled down to fit it if larger, and selects it. Before
     * the view has a size, the sticker is placed at the top left unscaled.
     */
    public StickerView addSticker(Sticker sticker) {
        // This stub places the sticker at once, even before layout, while the real addSticker
        // waits until the view has been laid out.
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = sticker.getWidth();
        float height = sticker.getHeight();
        if (viewWidth > 0 && viewHeight > 0 && width > 0 && height > 0) {
            float scale = Math.min(1f, Math.min(viewWidth / width, viewHeight / height));
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
        return this;
    }

    /**
     * Puts the given sticker in the current one's place, with its matrix and flip. False when no
     * sticker is current.
     */
    public boolean replace(Sticker sticker) {
        if (currentSticker == null || sticker == null) {
            return false;
        }
        if (sticker != currentSticker) {
            sticker.getMatrix().set(currentSticker.getMatrix());
            sticker.setFlipped(currentSticker.isFlipped());
            stickers.set(stickers.indexOf(currentSticker), sticker);
            currentSticker = sticker;
        }
        invalidate();
        return true;
    }

    /**
     * This is package-private and returns nothing in this stub, while the real
     * removeCurrentSticker is public and returns a boolean.
     */
    void removeCurrentSticker() {
        if (currentSticker != null) {
            stickers.remove(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    /**
     * This stub has one direction only, while the real flipCurrentSticker takes a direction
     * argument for a horizontal or vertical flip.
     */
    void flipCurrentSticker() {
        if (currentSticker != null) {
            currentSticker.setFlipped(!currentSticker.isFlipped());
            invalidate();
        }
    }

    /**
     * This stub only scales, while the real zoom-and-rotate also turns the sticker by the finger's
     * angle about its centre.
     */
    void zoomCurrentSticker(MotionEvent event) {
        float distance = distance(downCenter, event.getX(), event.getY());
        if (currentSticker == null || downDistance <= 0 || distance <= 0) {
            return;
        }
        float scale = distance / downDistance;
        Matrix matrix = currentSticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, downCenter.x, downCenter.y);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (!locked && currentSticker != null) {
            float[] c = currentSticker.getMappedCorners();
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            for (BitmapStickerIcon icon : icons) {
                int corner = cornerIndex(icon);
                icon.draw(canvas, c[corner], c[corner + 1], iconRadius, iconPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedIcon = findIcon(x, y);
                if (touchedIcon == null) {
                    currentSticker = findSticker(x, y);
                    invalidate();
                    if (currentSticker == null) {
                        return false;
                    }
                }
                lastX = x;
                lastY = y;
                downMatrix.set(currentSticker.getMatrix());
                downCenter = currentSticker.getMappedCenter();
                downDistance = distance(downCenter, x, y);
                if (touchedIcon != null && touchedIcon.getEvent() != null) {
                    touchedIcon.getEvent().onActionDown(this, event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    if (touchedIcon.getEvent() != null) {
                        touchedIcon.getEvent().onActionMove(this, event);
                    }
                } else if (currentSticker != null) {
                    currentSticker.getMatrix().postTranslate(x - lastX, y - lastY);
                    constrain(currentSticker);
                    invalidate();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null && touchedIcon.getEvent() != null) {
                    touchedIcon.getEvent().onActionUp(this, event);
                }
                touchedIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchedIcon = null;
                return true;
            // This stub ignores a second finger, while the real StickerView uses one to zoom and
            // rotate the current sticker.
            default:
                return true;
        }
    }

    /**
     * The icon of the current sticker within iconRadius of (x, y), or null.
     */
    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        float[] c = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            int corner = cornerIndex(icon);
            if (distance(new PointF(c[corner], c[corner + 1]), x, y) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int k = stickers.size() - 1; k >= 0; k--) {
            if (stickers.get(k).contains(x, y)) {
                return stickers.get(k);
            }
        }
        return null;
    }

    /**
     * Moves the sticker back so its centre lies inside the view, when constrained.
     */
    private void constrain(Sticker sticker) {
        if (!constrained) {
            return;
        }
        PointF center = sticker.getMappedCenter();
        float dx = Math.max(0, Math.min(getWidth(), center.x)) - center.x;
        float dy = Math.max(0, Math.min(getHeight(), center.y)) - center.y;
        sticker.getMatrix().postTranslate(dx, dy);
    }

    /**
     * Index into getMappedCorners() of the icon's corner (gravity 0 to 3).
     */
    private static int cornerIndex(BitmapStickerIcon icon) {
        return 2 * Math.max(0, Math.min(3, icon.getGravity()));
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }
}
