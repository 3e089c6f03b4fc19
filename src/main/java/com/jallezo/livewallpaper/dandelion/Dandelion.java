package com.jallezo.livewallpaper.dandelion;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper. Its engine draws the custom image chosen in the settings ("custom" on,
 * "load_custom" its file URI, turned by "custom_orientation" degrees) filling the screen, or a
 * plain colour without one, and draws again whenever those settings change.
 */
public class Dandelion extends WallpaperService {

    static final int BACKGROUND_COLOR = 0xFF4E7A3A;

    @Override
    public Engine onCreateEngine() {
        return new DandelionEngine();
    }

    class DandelionEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        private Bitmap image;

        DandelionEngine() {
            prefs.registerOnSharedPreferenceChangeListener(this);
            loadImage();
        }

        @Override
        public void onDestroy() {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("custom".equals(key) || "load_custom".equals(key) || "custom_orientation".equals(key)) {
                loadImage();
                drawFrame();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            drawFrame();
        }

        /** Reads the custom image from the settings; null when it is off or can't be read. */
        private void loadImage() {
            image = null;
            if (!prefs.getBoolean("custom", false)) return;
            String path = Uri.parse(prefs.getString("load_custom", "")).getPath();
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) return;
            Matrix rotation = new Matrix();
            rotation.postRotate(prefs.getInt("custom_orientation", 0));
            image = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;
            try {
                draw(canvas);
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        /** Draws one frame: the image scaled to fill the canvas and centred, or the plain colour. */
        void draw(Canvas canvas) {
            canvas.drawColor(BACKGROUND_COLOR);
            if (image == null) return;
            float scale = Math.max((float) canvas.getWidth() / image.getWidth(),
                    (float) canvas.getHeight() / image.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((canvas.getWidth() - scale * image.getWidth()) / 2,
                    (canvas.getHeight() - scale * image.getHeight()) / 2);
            canvas.drawBitmap(image, matrix, null);
        }
    }
}
