/*
 * Tests the messaging service's notifications and drawing by the app.shape classes. NATIVE
 * graphics mode makes bitmaps hold real pixels that the asserts can read. The notification test
 * passes RemoteMessage objects straight to onMessageReceived on a service built by Robolectric,
 * then reads posted notifications through the shadow manager. The drawing tests render into
 * ARGB_8888 bitmaps and sample single pixels, with tolerances where gradient rounding makes exact
 * values vary.
 */
package com.fenveno.dualphotoeditor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import app.shape.drawable.ShapeAppearanceDrawable;
import app.shape.shadow.ShadowRenderer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications and the shapes library. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationShapesTest {

    @Test
    public void pushMessageBecomesNotification() {
        FFSNotificationsDual service = Robolectric.buildService(FFSNotificationsDual.class).create().get();
        ShadowNotificationManager nm = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(new RemoteMessage());
        // A RemoteMessage built with no arguments posts nothing.
        assertEquals(0, nm.size());

        service.onMessageReceived(new RemoteMessage("Hi", "Body"));
        // The lookup is by notification id 0 with no tag. Because every message posts under that
        // id, a later message replaces this one, which the count of 1 below relies on.
        Notification n = nm.getNotification(0);
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(service.getString(R.string.default_notification_channel_id), n.getChannelId());

        // Without title and body the app name stands in; the new message replaces the old one.
        service.onMessageReceived(new RemoteMessage(null, null));
        assertEquals(1, nm.size());
        n = nm.getNotification(0);
        String app = service.getString(R.string.app_name);
        assertEquals(app, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void shadowRendererDrawsEdgeAndCornerInColourSteps() {
        ShadowRenderer renderer = new ShadowRenderer(Color.RED);
        // An opaque red input becomes alpha 68, with the red channel kept.
        assertEquals(Color.argb(68, 255, 0, 0), renderer.getShadowPaint().getColor());

        Bitmap edge = Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888);
        // The edge shadow fades up the rect's height: about 68 alpha at the bottom row, about 20
        // at the middle and 0 at the top.
        renderer.drawEdge(new Canvas(edge), new Matrix(), new RectF(0, 0, 10, 100), 0);
        assertEquals(68, Color.alpha(edge.getPixel(5, 99)), 3);
        assertEquals(255, Color.red(edge.getPixel(5, 99)), 8);
        assertEquals(20, Color.alpha(edge.getPixel(5, 50)), 3);
        assertEquals(0, Color.alpha(edge.getPixel(5, 0)), 3);

        // Quarter from 0 to 90 degrees around (40, 40), radius 20, padding 10: the shadow lies in
        // the ring outside the wedge, nothing inside it or in the other quarters.
        Bitmap corner = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        renderer.drawCorner(new Canvas(corner), new Matrix(), new RectF(20, 20, 60, 60), 10, 0, 90);
        // (56,56) lies 16√2 ≈ 22.6 from the centre (40,40), in the ring just past radius 20.
        // (47,47) lies about 9.9 away, inside the wedge. (24,24) lies in the opposite quarter.
        assertTrue(Color.alpha(corner.getPixel(56, 56)) > 20);
        assertEquals(0, Color.alpha(corner.getPixel(47, 47)));
        assertEquals(0, Color.alpha(corner.getPixel(24, 24)));
    }

    @Test
    public void shapeDrawsOnlyWhileEnabledAndMutateCopiesState() {
        ShapeAppearanceDrawable d = new ShapeAppearanceDrawable(ShapeAppearanceModel.builder().build());
        d.setBounds(0, 0, 20, 20);
        d.setTint(Color.BLUE);
        // Bounds and tint alone draw nothing, because the state is not enabled yet, so the centre
        // pixel stays 0.
        assertEquals(0, drawn(d));

        int[] enabled = {android.R.attr.state_enabled};
        // setState returns true only when the new state changes what is drawn. Adding focused
        // changes nothing, so it returns false, while an empty state array stops drawing and
        // returns true.
        assertTrue(d.setState(enabled));
        assertEquals(Color.BLUE, drawn(d));
        assertFalse(d.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}));
        assertTrue(d.setState(new int[0]));
        assertEquals(0, drawn(d));

        // mutate returns the same object but gives it a new ConstantState, so the old state still
        // makes drawables untouched by later changes.
        Drawable.ConstantState old = d.getConstantState();
        assertSame(d, d.mutate());
        assertNotSame(old, d.getConstantState());
        assertTrue(d.setState(enabled));
        // mutate leaves the new wrapped shape without bounds until they change (reported).
        d.setBounds(0, 0, 20, 19);
        assertEquals(Color.BLUE, drawn(d));
        // Enabling the mutated drawable left the old state alone.
        Drawable copy = old.newDrawable();
        copy.setBounds(0, 0, 20, 20);
        // A drawable made from the old state was never enabled, so it draws nothing.
        assertEquals(0, drawn(copy));
    }

    /**
     * Draws onto a fresh transparent 20×20 bitmap and samples the centre, so 0 means nothing was
     * drawn there.
     */
    private static int drawn(Drawable d) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 10);
    }
}
