// Stand-in for com.xiaopo.flying.sticker.DeleteIconEvent (the StickerView library), written for
// this project.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker when the touch on the icon ends.
 */
public class DeleteIconEvent implements StickerIconEvent {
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
