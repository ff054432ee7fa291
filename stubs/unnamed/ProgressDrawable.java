/*
 * Paints a centre-coloured oval inset by half the ring width, strokes it in the outline colour,
 * then strokes an arc in the ring colour from the top, sweeping 360 times progress degrees;
 * setProgress stores the value and requests a redraw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the circular progress drawable whose library is not known (no registry here serves
 * it): a filled centre circle inside a ring. The ring's arc covers the progress (0..1) of
 * the circle in ringColor over an outline-coloured track; animate it through the "progress"
 * property (e.g. ObjectAnimator.ofFloat(drawable, "progress", 0f, 1f)).
 */
public class ProgressDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final int ringWidth;
    private final int outlineColor;
    private final int ringColor;
    private final int centerColor;
    private float progress;

    private ProgressDrawable(Builder builder) {
        ringWidth = builder.ringWidth;
        outlineColor = builder.outlineColor;
        ringColor = builder.ringColor;
        centerColor = builder.centerColor;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float half = ringWidth / 2f;
        ring.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerColor);
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(outlineColor);
        canvas.drawOval(ring, paint);
        paint.setColor(ringColor);
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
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
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int ringWidth;
        private int outlineColor;
        private int ringColor;
        private int centerColor;

        public Builder ringWidth(int ringWidth) {
            this.ringWidth = ringWidth;
            return this;
        }

        public Builder outlineColor(int outlineColor) {
            this.outlineColor = outlineColor;
            return this;
        }

        public Builder ringColor(int ringColor) {
            this.ringColor = ringColor;
            return this;
        }

        public Builder centerColor(int centerColor) {
            this.centerColor = centerColor;
            return this;
        }

        public ProgressDrawable build() {
            return new ProgressDrawable(this);
        }
    }
}
