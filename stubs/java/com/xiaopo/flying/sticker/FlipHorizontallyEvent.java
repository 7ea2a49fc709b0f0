// Stand-in for com.xiaopo.flying.sticker.FlipHorizontallyEvent (the StickerView library), written
// for this project.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the selected sticker horizontally when the touch on the icon ends.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
