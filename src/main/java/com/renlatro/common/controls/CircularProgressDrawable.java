/*
 * Draws a stroked arc that spins while its animator runs. The constructor sets up the paint and a
 * repeating 0 to 360 animator whose updates store the angle and invalidate the drawable.
 * onBoundsChange fits the arc rectangle to the bounds, and draw paints the arc starting at that
 * angle. Nothing turns until start is called.
 */
package com.renlatro.common.controls;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * An indeterminate spinner: an arc of the given colour and stroke width turning round the
 * drawable's bounds while started.
 */
public class CircularProgressDrawable extends Drawable {
    /**
     * Arc length in degrees, which leaves a 90 degree gap that shows the turning.
     */
    private static final float SWEEP_ANGLE = 270f;
    private static final long ROTATION_MS = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float borderWidth;
    private final ValueAnimator rotation;
    private float angle;

    public CircularProgressDrawable(int color, float borderWidth) {
        this.borderWidth = borderWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);
        rotation = ValueAnimator.ofFloat(0f, 360f);
        rotation.setDuration(ROTATION_MS);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value becomes the arc's start angle, and invalidateSelf makes the
                // host call draw again.
                angle = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The rectangle is inset by half the stroke so the stroke, which is centred on the path,
        // stays inside the bounds: an 8 px stroke on 0..100 bounds gives an arc rectangle of
        // 4..96.
        float half = borderWidth / 2f;
        arcBounds.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(arcBounds, angle, SWEEP_ANGLE, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the ring leaves the corners and the centre unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public void start() {
        // The isStarted check keeps a second call from restarting the turn at zero degrees.
        if (!rotation.isStarted()) rotation.start();
    }
}
