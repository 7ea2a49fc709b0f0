// Stand-in for the StickerView library's horizontal flip icon event (com.xiaopo.flying.sticker,
// called e_2 in this app), written for this project.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Mirrors the selected sticker horizontally when the touch on the icon ends.
 */
public class e_2 implements StickerIconEvent {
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
