// Stand-in for com.flask.colorpicker.OnColorSelectedListener (the ColorPicker library), written
// for this project.
package com.flask.colorpicker;

/**
 * Told each time a colour is tapped in the picker.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
