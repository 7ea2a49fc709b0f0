// Stand-in for com.xiaopo.flying.sticker.ZoomIconEvent (the StickerView library), written for
// this project.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * Scales the selected sticker about its centre while the icon is dragged: by the finger's distance
 * from the centre over that distance when the touch began.
 */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomCurrentSticker(event);
    }

    /**
     * Empty in this stub, unlike the library, which calls onStickerZoomFinished on any set
     * listener.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
