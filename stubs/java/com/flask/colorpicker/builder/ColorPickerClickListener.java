// Stand-in for com.flask.colorpicker.builder.ColorPickerClickListener (the ColorPicker library),
// written for this project.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The picker's OK button: gets the selected colour and all the colours offered.
 */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
