// Stand-in for com.flask.colorpicker.ColorPickerView (the ColorPicker library), written for this
// project: only its wheel type names are used; the picker itself is the dialog that
// builder.ColorPickerDialogBuilder makes.
package com.flask.colorpicker;

/**
 * Holds the wheel types a picker dialog can be asked for.
 */
public final class ColorPickerView {
    /**
     * No instance can be made here, unlike the library, where ColorPickerView is a view.
     */
    private ColorPickerView() {
    }

    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }
}
