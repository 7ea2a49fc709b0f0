/*
 * Builds the home activity under Robolectric at a 360×640dp xhdpi configuration and walks its view
 * tree, printing every shown non-empty text. It then draws the decor view into a bitmap and writes
 * it as a PNG. NATIVE graphics mode is what makes the draw produce real pixels. printEntries runs
 * before drawing because it also clears the entries' animations.
 */
package com.fenveno.dualphotoeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.ServerHelper;

/**
 * The app's start on its host (README): Robolectric creates the application and the launcher
 * activity from the manifest, with the stand-in server started and the app pointed at it, then
 * prints the home screen's visible entries and writes target/home.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerHelper.pointAppAtServer();
        AgreementActivity home = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        View decor = home.getWindow().getDecorView();
        System.out.println("Home screen entries:");
        printEntries(decor);

        // At xhdpi one dp is 2 pixels, so the 360dp screen width gives a bitmap 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which for a Maven run is the
        // project folder.
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints the shown texts and ends the entries' fade-in, so the screenshot shows them all.
     */
    private static void printEntries(View view) {
        // Runs on every visited view, so an animation on a parent group is cleared too.
        view.clearAnimation();
        // isShown also requires every ancestor to be visible, so texts inside hidden groups are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printEntries(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
