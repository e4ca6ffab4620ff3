/*
 * Runs the launcher screen on the host. It starts Backend and points the app's API and fallback
 * URLs at it through system properties. It then builds GuideActivity with Robolectric, drains the
 * main looper, prints every visible non-empty text in view order, and saves a PNG of the window's
 * decor view. NATIVE graphics mode makes draw produce real pixels.
 */
package com.rendania.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendania.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the host's part only. Starts the stand-in backend, points the app at it,
 * launches the launcher screen with the manifest's Application, prints the texts on screen and
 * writes target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Backend.start();
        // Both properties are set before buildActivity, so they are in place for anything the
        // launch reads.
        System.setProperty("rendania.api.url", Backend.apiUrl());
        System.setProperty("rendania.api.fallback", Backend.apiUrl());
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Runs the main-thread work posted during setup before the views are read or drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        print(root);
        // An unmeasured view has width or height 0, which Bitmap.createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png system property overrides the output path. The default target/start.png
        // needs its folder to exist, or the stream fails to open.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. An invisible or gone view returns before its children, so texts
     * inside hidden containers are skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
