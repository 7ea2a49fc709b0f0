// Stand-in for the StickerView library's delete icon event (com.xiaopo.flying.sticker, called c_2
// in this app), written for this project.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker when the touch on the icon ends.
 */
public class c_2 implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
