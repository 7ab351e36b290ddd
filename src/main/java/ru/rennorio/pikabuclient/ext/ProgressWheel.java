/*
 * Draws one stroked arc inside a square centred in the padded area. onSizeChanged fits that
 * square. onDraw either advances a 90-degree arc by elapsed time and asks for the next frame, or
 * draws a progress sweep starting at the top. spin, stopSpinning and setProgress only switch mode
 * and invalidate; the animation lives entirely in redraws.
 */
package ru.rennorio.pikabuclient.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import ru.rennorio.pikabuclient.R;

/**
 * Round progress indicator: a turning arc while spinning, otherwise an arc for the progress set
 * (0..1). It spins until stopSpinning or setProgress is called.
 */
public class ProgressWheel extends View {
    private static final float SPIN_ARC = 90f;
    /**
     * Turn rate. For example, 16 ms between frames moves the arc 270 * 16 / 1000 = 4.32 degrees,
     * one full turn every 1.33 s.
     */
    private static final float DEGREES_PER_SECOND = 270f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private boolean spinning = true;
    private float progress = 0f;
    private float spinAngle = 0f;
    /**
     * -1 means there is no previous frame, so the first frame after spin or a pause draws without
     * a jump.
     */
    private long lastFrameTime = -1;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(ContextCompat.getColor(context, R.color.theme_primary));
    }

    public void spin() {
        spinning = true;
        lastFrameTime = -1;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        progress = 0f;
        invalidate();
    }

    public void setProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by half the stroke so the stroke, centred on the path, stays inside the square.
        float half = barPaint.getStrokeWidth() / 2;
        float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
        circleBounds.set(left + half, top + half, left + size - half, top + size - half);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinning) {
            long now = SystemClock.uptimeMillis();
            if (lastFrameTime != -1) {
                // Based on time, so the speed holds when frames are dropped; the modulo keeps the
                // angle within [0, 360).
                spinAngle = (spinAngle + DEGREES_PER_SECOND * (now - lastFrameTime) / 1000f) % 360f;
            }
            lastFrameTime = now;
            // Canvas angle 0 points to three o'clock; subtracting 90 starts the turn at the top.
            canvas.drawArc(circleBounds, spinAngle - 90f, SPIN_ARC, false, barPaint);
            // Schedules the next frame only while spinning; the else branch posts nothing, so
            // redrawing stops.
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            lastFrameTime = -1;
            canvas.drawArc(circleBounds, -90f, progress * 360f, false, barPaint);
        }
    }
}
