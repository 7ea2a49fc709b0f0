/*
 * Static helper only: the private constructor stops instances, and isStateEnabled scans the array
 * once and returns at the first enabled flag, e.g. {state_pressed, state_enabled} gives true.
 */
package app.shape.drawable;

/**
 * Reads drawable state arrays for ShapeAppearanceDrawable.
 */
public final class DrawableStateUtil {

    private DrawableStateUtil() {
    }

    /**
     * True when the state set holds android.R.attr.state_enabled; a null set counts as not
     * enabled.
     */
    public static boolean isStateEnabled(int[] state) {
        if (state == null) {
            return false;
        }
        for (int value : state) {
            if (value == android.R.attr.state_enabled) {
                return true;
            }
        }
        return false;
    }
}
