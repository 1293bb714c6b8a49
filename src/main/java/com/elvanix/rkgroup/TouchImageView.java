/*
 * Shows a drawable through an image matrix. Each new drawable or size change fits the image,
 * centered, into the view at zoom 1. A two-finger pinch scales it about the focus point, between
 * the fitted size and maxZoom times that size. A one-finger drag pans the image, but only while it
 * is zoomed in. zoom holds the scale relative to the fit, so fitImage resets it to 1, and each
 * gesture edits the shared matrix before the matrix is applied.
 */
package com.elvanix.rkgroup;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image into the view, zooms it with a pinch up to the maximum zoom and
 * pans the zoomed image with a drag.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that zoom times factor stays between 1 and maxZoom; for
                // example, at zoom 2.5 with maxZoom 3, a detector factor of 1.5 becomes 1.2.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), maxZoom / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // At the lower bound the image is fitted again, which undoes any shift that
                // scaling about the focus point left behind.
                if (zoom <= 1f) {
                    fitImage();
                }
                return true;
            }
        });
    }

    public void setMaxZoom(float x) {
        maxZoom = x;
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

    private void fitImage() {
        Drawable drawable = getDrawable();
        // The width is 0 before layout and the intrinsic width is -1 for drawables with no size;
        // onSizeChanged calls this again once the view is measured.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning needs zoom above 1 and no pinch in progress, so a fitted image cannot be dragged
        // away.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && zoom > 1f) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
        }
        // The position is recorded for every event, including DOWN, so the first MOVE is measured
        // from where the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        setImageMatrix(matrix);
        return true;
    }
}
