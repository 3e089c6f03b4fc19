/*
 * Keeps one Matrix that maps the drawable into the view. fitImage resets it to a centred fit, or
 * fill, whenever the drawable, the view size or the fill mode changes. The pinch listener then
 * multiplies it by each gesture step about the fingers' focus point. zoom holds the product of
 * those steps relative to the fitted matrix, clamped between 1 and maxZoom, and fitImage sets it
 * back to 1. setMaxZoom and setZoomEnabled only store values that later gestures read.
 */
package com.jallezo.livewallpaper.dandelion;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view (or fills it, with setFillToCenter) and lets a pinch
 * zoom it, from the fitted size up to setMaxZoom times that, while zooming is enabled.
 */
public class TouchImageView extends ImageView {

    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean fillToCenter;
    private boolean zoomEnabled = true;
    /**
     * With the default of 1 every pinch clamps to 1, so the image cannot zoom until setMaxZoom
     * raises this.
     */
    private float maxZoom = 1f;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom and applies only the ratio from old to new. E.g. zoom 2,
                // maxZoom 3 and a gesture factor of 2 give newZoom 3 and a step of 1.5, so the
                // matrix ends at three times the fitted scale.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    public void setFillToCenter(boolean fillToCenter) {
        this.fillToCenter = fillToCenter;
        fitImage();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zooming off, touches go to ImageView's own handling. With it on, every event is
        // consumed here, so View's click handling never sees them.
        if (!zoomEnabled) return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    /** Scales the image to fit (or fill) the view, centred, and resets the zoom. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // Returns early before layout, when the size is 0. It also returns for drawables with no
        // intrinsic size, whose -1 would give a negative scale. onSizeChanged calls this again
        // once there is a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        // Example: a 200x100 view and a 100x100 image give scaleX 2 and scaleY 1. Fit picks 1 and
        // leaves 50 px bars left and right; fill picks 2 and crops 50 px off the top and the
        // bottom.
        float scale = fillToCenter ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - scale * drawable.getIntrinsicWidth()) / 2,
                (getHeight() - scale * drawable.getIntrinsicHeight()) / 2);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }
}
