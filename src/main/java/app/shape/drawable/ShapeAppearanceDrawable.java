/*
 * Draws a Material shape only after a drawable state change marks it enabled, and shares its
 * delegate and enabled flag through a ConstantState so copies start from the same values. The
 * public constructor wraps a new MaterialShapeDrawable in a ShapeDrawableState. newDrawable and
 * mutate both build a fresh state whose delegate comes from the delegate's own constant state.
 * State changes flow from onStateChange into the delegate and the flag, and draw reads the flag on
 * every frame.
 */
package app.shape.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

/**
 * Wraps a MaterialShapeDrawable built from the shape model and draws it only while the current
 * drawable state counts as enabled; bounds, alpha, filter and tint calls go straight to the
 * wrapped MaterialShapeDrawable.
 */
public class ShapeAppearanceDrawable extends Drawable implements Shapeable, TintAwareDrawable {

    /**
     * Holds the delegate and the enabled flag; mutate swaps in a copy so drawables still holding
     * the old state are unaffected by later changes made through this one.
     */
    private ShapeDrawableState state;

    public ShapeAppearanceDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        this(new ShapeDrawableState(new MaterialShapeDrawable(shapeAppearanceModel)));
    }

    @Override
    public boolean isStateful() {
        // Returning true makes views pass their drawable state to onStateChange; without it the
        // enabled flag would stay false and nothing would be drawn.
        return true;
    }

    private ShapeAppearanceDrawable(ShapeDrawableState state) {
        this.state = state;
    }

    @Override
    public ShapeAppearanceDrawable mutate() {
        // Each call copies the current state, delegate included, so repeated calls keep producing
        // new copies rather than returning once mutated.
        state = new ShapeDrawableState(state);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (state.stateEnabled) {
            state.shapeDrawable.draw(canvas);
        }
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getOpacity() {
        return state.shapeDrawable.getOpacity();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        state.shapeDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The parameter shadows the field, so the field is reached through this.state. The result
        // is true if the base class, the delegate or the enabled flag reports a change, which
        // tells the caller a redraw is needed.
        boolean change = super.onStateChange(state);
        change |= this.state.shapeDrawable.setState(state);

        boolean stateEnabled = DrawableStateUtil.isStateEnabled(state);
        if (this.state.stateEnabled != stateEnabled) {
            this.state.stateEnabled = stateEnabled;
            change = true;
        }

        return change;
    }

    @Override
    public void setAlpha(int alpha) {
        state.shapeDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.shapeDrawable.setColorFilter(colorFilter);
    }

    @Override
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return state.shapeDrawable.getShapeAppearanceModel();
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        state.shapeDrawable.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @Override
    public void setTint(int tintColor) {
        state.shapeDrawable.setTint(tintColor);
    }

    @Override
    public void setTintList(ColorStateList tintList) {
        state.shapeDrawable.setTintList(tintList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        state.shapeDrawable.setTintMode(tintMode);
    }

    static final class ShapeDrawableState extends Drawable.ConstantState {
        MaterialShapeDrawable shapeDrawable;
        boolean stateEnabled;

        public ShapeDrawableState(MaterialShapeDrawable shapeDrawable) {
            this.shapeDrawable = shapeDrawable;
            // Starts disabled, so a drawable draws nothing until its first state change is judged
            // enabled.
            stateEnabled = false;
        }

        public ShapeDrawableState(ShapeDrawableState orig) {
            // The copy gets its own MaterialShapeDrawable from the original's constant state; the
            // cast requires that state to produce a MaterialShapeDrawable.
            shapeDrawable =
                    (MaterialShapeDrawable) orig.shapeDrawable.getConstantState().newDrawable();
            stateEnabled = orig.stateEnabled;
        }

        @Override
        public int getChangingConfigurations() {
            // Zero declares no configuration changes for this state.
            return 0;
        }

        @Override
        public ShapeAppearanceDrawable newDrawable() {
            return new ShapeAppearanceDrawable(new ShapeDrawableState(this));
        }
    }
}
