/*
 * Draws the live wallpaper's engine onto a 40x80 bitmap through its draw method, under native
 * graphics so pixels hold real colours, and checks them as the settings change. Each commit runs
 * the engine's preference listener, which reloads the image before the next frame is drawn.
 */
package com.jallezo.livewallpaper.dandelion;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DandelionTest {

    private static Bitmap frame(Dandelion.DandelionEngine engine) {
        // 40x80 is taller than wide, so a rotated image fills it exactly and an unrotated one
        // overflows sideways.
        Bitmap frame = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        engine.draw(new Canvas(frame));
        return frame;
    }

    @Test
    public void drawsTheCustomImageTurnedAndFillingOrAPlainColour() throws Exception {
        Dandelion service = Robolectric.setupService(Dandelion.class);
        Dandelion.DandelionEngine engine = (Dandelion.DandelionEngine) service.onCreateEngine();
        assertEquals(Dandelion.BACKGROUND_COLOR, frame(engine).getPixel(20, 40));

        // A wide image, red on the left and blue on the right.
        Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        image.setPixel(0, 0, Color.RED);
        image.setPixel(1, 0, Color.BLUE);
        File file = new File(service.getCacheDir(), "custom.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SharedPreferences settings = service.getSharedPreferences("settings", 0);
        settings.edit().putString("load_custom", Uri.fromFile(file).toString()).putInt("custom_orientation", 90).commit();
        // With custom still off the stored file is ignored, and the frame stays the plain colour.
        assertEquals(Dandelion.BACKGROUND_COLOR, frame(engine).getPixel(20, 40));

        // Turned a quarter clockwise, red is on top; scaled to fill, it covers the whole frame.
        settings.edit().putBoolean("custom", true).commit();
        Bitmap frame = frame(engine);
        // Turned 90 degrees the 2x1 image becomes 1x2. Scale is max(40/1, 80/2) = 40, giving 40x80
        // with no offset, so rows 0 to 39 are red and 40 to 79 blue.
        assertEquals(Color.RED, frame.getPixel(0, 0));
        assertEquals(Color.RED, frame.getPixel(39, 39));
        assertEquals(Color.BLUE, frame.getPixel(0, 41));
        assertEquals(Color.BLUE, frame.getPixel(39, 79));

        settings.edit().putInt("custom_orientation", 0).commit();
        frame = frame(engine);
        // Unturned, scale is max(40/2, 80/1) = 80, giving 160x80 shifted by (40 - 160) / 2 = -60.
        // Red covers x 0 to 19 and blue 20 onward; pixels 19 and 21 avoid the filtered edge.
        assertEquals(Color.RED, frame.getPixel(19, 0));
        assertEquals(Color.BLUE, frame.getPixel(21, 79));
    }
}
