/*
 * Captures screenshots rather than checking anything. It brings MainActivity up visible, draws its
 * window into target/main.png, taps the first wallpaper, and draws the slider dialog's own window
 * into target/slider.png. Paths are relative to the working directory, so the target folder must
 * already exist there.
 */
package com.Landscape.qualitywallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.Landscape.qualitywallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import app.wallpaper.ui.ImageSliderFragment;

/**
 * The start command, not a test: runs the app under Robolectric, taps the first wallpaper and
 * writes target/main.png and target/slider.png to look at. Run with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        // visible() attaches and lays out the window; without it the decor view has zero size and
        // createBitmap would reject it.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        picture(activity.getWindow().getDecorView(), "target/main.png");

        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The slider is a dialog with a window of its own, so drawing the activity's decor view
        // would not include it.
        final ImageSliderFragment slider = (ImageSliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slider");
        picture(slider.getDialog().getWindow().getDecorView(), "target/slider.png");
    }

    private static void picture(final View view, final String path) throws IOException {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view tree as it is laid out at this moment; PNG is lossless, so the
        // quality of 100 has no effect.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
