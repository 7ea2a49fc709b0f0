// Stand-in for com.flask.colorpicker.builder.ColorPickerDialogBuilder (the ColorPicker library),
// written for this project: a framework AlertDialog with a row of colour swatches instead of a
// wheel.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

/**
 * Builds the picker: the title, a horizontal row of `density` swatches going round the hue circle
 * from the initial colour (each swatch's tag is its colour as an Integer), and OK/Cancel. Tapping a
 * swatch selects it; OK reports the selected colour (the initial one if none was tapped).
 */
public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private int density = 8;
    private OnColorSelectedListener colorSelectedListener;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private int selectedColor;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * Accepted for the callers; the swatch row looks the same for every wheel type.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * The number of swatches.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        Integer[] colors = swatchColors();
        selectedColor = initialColor;

        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (16 * dp);
        row.setPadding(pad, pad, pad, pad);
        View[] swatches = new View[colors.length];
        for (int k = 0; k < colors.length; k++) {
            int color = colors[k];
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setContentDescription(String.format("#%08X", color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * dp), 1f);
            int margin = (int) (4 * dp);
            params.setMargins(margin, 0, margin, 0);
            row.addView(swatch, params);
            swatches[k] = swatch;
            swatch.setOnClickListener(v -> {
                selectedColor = color;
                markSelected(swatches, v, dp);
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(color);
                }
            });
        }
        markSelected(swatches, swatches[0], dp);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(row);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, selectedColor, colors);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    /**
     * The initial colour, then hue steps of 360/density from it at the same saturation and value;
     * from a grey (no saturation) the steps use full saturation and value.
     */
    private Integer[] swatchColors() {
        int count = Math.max(1, density);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        if (hsv[1] == 0f) {
            hsv[1] = 1f;
            hsv[2] = 1f;
        }
        Integer[] colors = new Integer[count];
        colors[0] = initialColor;
        for (int k = 1; k < count; k++) {
            float[] step = {(hsv[0] + k * 360f / count) % 360f, hsv[1], hsv[2]};
            colors[k] = Color.HSVToColor(step);
        }
        return colors;
    }

    /**
     * Gives the selected swatch a dark outline and the others none.
     */
    private static void markSelected(View[] swatches, View selected, float dp) {
        for (View swatch : swatches) {
            GradientDrawable background = new GradientDrawable();
            background.setColor((Integer) swatch.getTag());
            background.setStroke((int) (3 * dp), swatch == selected ? Color.DKGRAY : Color.TRANSPARENT);
            swatch.setBackground(background);
        }
    }
}
