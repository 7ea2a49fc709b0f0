/*
 * Paints soft shadow pieces onto a canvas: radial gradients for rounded corners and linear
 * gradients for straight edges, each drawn under a caller-supplied matrix between save and
 * restore. setShadowColor derives three alpha levels of one color, which both draw methods read as
 * gradient stops. The gradient color and position arrays are static, so every instance refills
 * them before each draw. Both draw methods change the RectF they are given.
 */
package app.shape.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {

    /**
     * Edge stop positions are fixed, while the corner positions at indexes 1 and 2 are rewritten
     * on every drawCorner call.
     */
    private static final int[] edgeColors = new int[3];
    private static final float[] edgePositions = new float[]{0.0f, 0.5f, 1f};
    private static final int[] cornerColors = new int[4];
    private static final float[] cornerPositions = new float[]{0.0f, 0.0f, 0.5f, 1f};
    private final Path cornerPath = new Path();
    private Paint cornerPaint = new Paint();
    private int startShadowColor;
    private int middleShadowColor;
    private int endShadowColor;
    private final Paint shadowPaint = new Paint();
    private final Paint cornerShadowPaint;
    private final Paint edgeShadowPaint;

    public ShadowRenderer() {
        this(Color.BLACK);
    }


    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);
        cornerPaint.setColor(Color.TRANSPARENT);

        cornerShadowPaint = new Paint(Paint.DITHER_FLAG);
        cornerShadowPaint.setStyle(Paint.Style.FILL);
        edgeShadowPaint = new Paint(cornerShadowPaint);
    }

    public void drawCorner(
            Canvas canvas, Matrix transform, RectF bounds, int extraPadding, float startAngle, float sweepAngle) {
        // A negative sweep selects the other variant: colors run in reverse order, the bounds are
        // not widened and no wedge is clipped out.
        boolean drawShortestArc = sweepAngle < 0;

        final Path shadowPath = cornerPath;
        if (drawShortestArc) {
            cornerColors[0] = 0;
            cornerColors[1] = endShadowColor;
            cornerColors[2] = middleShadowColor;
            cornerColors[3] = startShadowColor;
        } else {
            // For a non-negative sweep, builds the wedge from the bounds' center along the arc
            // before widening the bounds, so the wedge covers the original area and the gradient
            // reaches extraPadding beyond it.
            shadowPath.rewind();
            shadowPath.moveTo(bounds.centerX(), bounds.centerY());
            shadowPath.arcTo(bounds, startAngle, sweepAngle);
            shadowPath.close();

            bounds.inset(-extraPadding, -extraPadding);
            cornerColors[0] = 0;
            cornerColors[1] = startShadowColor;
            cornerColors[2] = middleShadowColor;
            cornerColors[3] = endShadowColor;

        }

        float radius = bounds.width() / 2f;
        if (radius <= 0) {
            return;
        }

        // Places the first colored stop where the padding begins, measured from the center. For
        // example, extraPadding 8 and a radius of 20 give start 0.6 and a middle stop at 0.8, so
        // the stops are 0, 0.6, 0.8 and 1.
        float start = 1 - ((float) extraPadding / radius);
        cornerPositions[1] = start;
        cornerPositions[2] = start + ((1 - start) / 2f);
        cornerShadowPaint.setShader(
                new RadialGradient(
                        bounds.centerX(),
                        bounds.centerY(),
                        radius,
                        cornerColors,
                        cornerPositions,
                        Shader.TileMode.CLAMP));

        canvas.save();
        canvas.concat(transform);

        if (!drawShortestArc) {
            // Excluding the wedge keeps the gradient off the area inside the original arc.
            canvas.clipPath(shadowPath, Region.Op.DIFFERENCE);
            canvas.drawPath(shadowPath, cornerPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, cornerShadowPaint);
        canvas.restore();
    }

    public void drawEdge(Canvas canvas, Matrix matrix, RectF bounds, int verticalOffset) {
        // Together these move only the top up by verticalOffset: top 10, bottom 20 and offset 4
        // become top 6, bottom 20.
        bounds.bottom += verticalOffset;
        bounds.offset(0, -verticalOffset);

        // The gradient runs from top to bottom, going from transparent to the strongest alpha, so
        // the edge is darkest along its bottom.
        edgeColors[0] = endShadowColor;
        edgeColors[1] = middleShadowColor;
        edgeColors[2] = startShadowColor;

        edgeShadowPaint.setShader(
                new LinearGradient(
                        bounds.left,
                        bounds.top,
                        bounds.left,
                        bounds.bottom,
                        edgeColors,
                        edgePositions,
                        Shader.TileMode.CLAMP));

        // Draw edge.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, edgeShadowPaint);
        canvas.restore();
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alphas 68, 20 and 0 out of 255 fade from about a quarter opacity to none, and
        // shadowPaint takes the strongest.
        startShadowColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        middleShadowColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        endShadowColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        shadowPaint.setColor(startShadowColor);
    }
}
