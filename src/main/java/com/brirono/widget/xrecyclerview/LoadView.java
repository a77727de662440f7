/*
 * Shows the loading drawable and spins it clockwise in 30-degree steps every 100 ms about the
 * bitmap's center by rewriting the image matrix. A new RotationTask is created and started on each
 * attach to the window. On detach the task is stopped and the view's reference to it is cleared,
 * so an already posted run returns without posting again.
 */
package com.brirono.widget.xrecyclerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirono.widget.R;

import java.lang.ref.SoftReference;

/**
 * 顺时针旋转图片view
 */
public class LoadView extends AppCompatImageView {

    private RotationTask rotationTask;
    private int centerX;
    private int centerY;

    public LoadView(Context context) {
        super(context);
        init();
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (rotationTask != null) {
            rotationTask.stop();
        }
        rotationTask = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rotationTask = new RotationTask(this);
        if (!rotationTask.running) {
            rotationTask.start();
        }
    }

    private void init() {
        // MATRIX scale type is what lets setImageMatrix in the task take effect. The rotation
        // center comes from the bitmap's own size.
        setScaleType(ImageView.ScaleType.MATRIX);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
        setImageBitmap(bm);
        centerX = bm.getWidth() / 2;
        centerY = bm.getHeight() / 2;
    }

    /**
     * Re-posts itself on the view while running is set, and reaches the view only through a soft
     * reference.
     */
    static class RotationTask implements Runnable {
        private float angle = 0;
        private SoftReference<LoadView> viewRef;
        private boolean running;
        private Matrix matrix;

        public RotationTask(LoadView view) {
            this.viewRef = new SoftReference<>(view);
            this.matrix = new Matrix();
        }

        @Override
        public void run() {
            if (viewRef.get().rotationTask == null || matrix == null)
                return;
            angle += 30f;
            matrix.setRotate(angle, viewRef.get().centerX, viewRef.get().centerY);
            viewRef.get().setImageMatrix(matrix);
            // Twelve 30-degree steps reach 360, so the angle wraps to 0 and a full turn takes 1.2
            // seconds.
            if (angle == 360)
                angle = 0;
            if (running) {
                viewRef.get().postDelayed(viewRef.get().rotationTask, 100);
            }
        }

        public void stop() {
            this.running = false;
        }

        public void start() {
            this.running = true;
            if (viewRef.get().rotationTask == null || matrix == null)
                return;
            viewRef.get().postDelayed(viewRef.get().rotationTask, 100);
        }
    }
}
