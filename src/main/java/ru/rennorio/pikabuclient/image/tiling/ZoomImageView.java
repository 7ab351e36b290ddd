/*
 * An ImageView that shows its drawable through one matrix and lets the user pan, pinch-zoom,
 * double-tap zoom and fling it. GestureHelper callbacks first refresh the cached scale and
 * translation from the matrix with readMatrixValues, then compute a clamped change and post it
 * onto the matrix; onDraw hands that matrix to the superclass every frame. Two Animation
 * subclasses drive the same matrix frame by frame for double-tap zooms, snap-backs and flings. The
 * fitted scale from getMinScale also resets maxScale, and a size or drawable change refits the
 * image, discarding any zoom.
 */
package ru.rennorio.pikabuclient.image.tiling;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class ZoomImageView extends AppCompatImageView {
    /**
     * What gets drawn; gestures and animations edit this matrix in place and onDraw passes it to
     * the superclass.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array reused by readMatrixValues and the animations to avoid allocating on each
     * frame.
     */
    private final float[] matrixValues = new float[9];
    private final FlingAnimator flingScroller = new FlingAnimator();
    private final GestureHelper gestureHelper;

    private int imageWidth;
    private int imageHeight;
    /**
     * Copies of the matrix's scale and translation; they are only current right after
     * readMatrixValues, which is why every handler calls it first.
     */
    private float scale;
    private float translateX;
    private float translateY;
    private float maxScale = 1;
    /**
     * Focus of the previous onScale event in the current pinch; null until the first event, so
     * that event pans nothing.
     */
    private Float lastFocusX;
    private Float lastFocusY;
    /**
     * Set when a snap-back starts after a pinch; onScroll and onFling ignore events until
     * clearAnimation resets it.
     */
    private boolean settling;
    /**
     * Last drawable seen, compared by reference so the view refits only when a different instance
     * is set.
     */
    private Drawable drawable;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        GestureHelper.GestureListener gestureListener = new GestureHelper.GestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                readMatrixValues();
                // Toggles between fitted and maximum zoom; getMinScale runs first in this
                // expression, so maxScale is already refreshed when it is read.
                float newScale = scale > getMinScale() ? getMinScale() : maxScale;
                float factor = newScale / scale;
                // Keeps the tapped image point under the finger, e.g. tap at x 100, translation 0,
                // factor 2 gives -100, so image pixel 50 (screen 100 before) stays at 100.
                float translateX = e.getX() - (e.getX() - ZoomImageView.this.translateX) * factor;
                float translateY = e.getY() - (e.getY() - ZoomImageView.this.translateY) * factor;
                // A zero-length clamp returns the correction that centers the target or pulls it
                // back inside the view.
                translateX += clampTranslation(getMeasuredWidth(), newScale * imageWidth, translateX, 0);
                translateY += clampTranslation(getMeasuredHeight(), newScale * imageHeight, translateY, 0);
                // Cancels a running fling or snap-back, which would otherwise keep overwriting the
                // matrix.
                clearAnimation();
                Animation anim = new ScaleTranslateAnimation(newScale, translateX, translateY);
                anim.setDuration(300);
                startAnimation(anim);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (settling) {
                    return false;
                }

                readMatrixValues();
                float scaleWidth = imageWidth * scale;
                float scaleHeight = imageHeight * scale;
                // The detector reports distance as old minus new position, so it is negated to get
                // the content movement.
                float translateX = clampTranslation(getMeasuredWidth(), scaleWidth, ZoomImageView.this.translateX, -distanceX);
                float translateY = clampTranslation(getMeasuredHeight(), scaleHeight, ZoomImageView.this.translateY, -distanceY);
                drawMatrix.postTranslate(translateX, translateY);
                clearAnimation();
                ViewCompat.postInvalidateOnAnimation(ZoomImageView.this);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (settling) {
                    return false;
                }

                readMatrixValues();
                // When the scaled content is narrower than the view both walls equal the centered
                // position and the fling cannot move on that axis; otherwise the translation
                // ranges from view minus content up to 0.
                float centerX = (getMeasuredWidth() - imageWidth * scale) / 2;
                float leftWall = centerX > 0 ? centerX : getMeasuredWidth() - imageWidth * scale;
                float rightWall = centerX > 0 ? centerX : 0;

                float centerY = (getMeasuredHeight() - imageHeight * scale) / 2;
                float topWall = centerY > 0 ? centerY : getMeasuredHeight() - imageHeight * scale;
                float bottomWall = centerY > 0 ? centerY : 0;
                flingScroller.start(
                        Math.round(ZoomImageView.this.translateX),
                        Math.round(ZoomImageView.this.translateY),
                        Math.round(velocityX),
                        Math.round(velocityY),
                        Math.round(leftWall),
                        Math.round(rightWall),
                        Math.round(topWall),
                        Math.round(bottomWall));
                clearAnimation();
                Animation anim = new FlingAnimation();
                anim.setDuration(flingScroller.getDuration());
                // Linear, so computeScroll receives the plain elapsed fraction of the fling's
                // duration.
                anim.setInterpolator(new LinearInterpolator());
                startAnimation(anim);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Clears the previous pinch's focus so a new pinch does not jump by a stale
                // offset.
                lastFocusX = null;
                lastFocusY = null;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                readMatrixValues();
                float scaleWidth = imageWidth * scale;
                float scaleHeight = imageHeight * scale;
                // A focus outside the content is moved onto its nearest edge so scaling about it
                // does not push the content away.
                float focusX = resolveFocus(getMeasuredWidth(), scaleWidth, ZoomImageView.this.translateX, detector.getFocusX());
                float focusY = resolveFocus(getMeasuredHeight(), scaleHeight, ZoomImageView.this.translateY, detector.getFocusY());

                if (lastFocusX != null && lastFocusY != null) {
                    // Moving the pinch centre pans the image, limited to the positions
                    // clampScrollDelta allows.
                    float translateX = clampScrollDelta(getMeasuredWidth(), scaleWidth, ZoomImageView.this.translateX, focusX - lastFocusX);
                    float translateY = clampScrollDelta(getMeasuredHeight(), scaleHeight, ZoomImageView.this.translateY, focusY - lastFocusY);

                    if (translateX != 0 || translateY != 0) {
                        drawMatrix.postTranslate(translateX, translateY);
                    }
                }

                // Keeps the resulting scale within the fitted scale and maxScale.
                float factor = clampScaleFactor(getMinScale(), maxScale, scale, detector.getScaleFactor());
                drawMatrix.postScale(factor, factor, focusX, focusY);
                lastFocusX = focusX;
                lastFocusY = focusY;
                clearAnimation();
                ViewCompat.postInvalidateOnAnimation(ZoomImageView.this);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                readMatrixValues();
                float scaleWidth = imageWidth * scale;
                float scaleHeight = imageHeight * scale;
                // Zero-length clamps give how far the pinch left the content from its allowed
                // position.
                float translateX = clampTranslation(getMeasuredWidth(), scaleWidth, ZoomImageView.this.translateX, 0);
                float translateY = clampTranslation(getMeasuredHeight(), scaleHeight, ZoomImageView.this.translateY, 0);

                // Offsets under a pixel are left alone; larger ones are animated back at the
                // current scale over 200 ms.
                if (Math.abs(translateX) >= 1 || Math.abs(translateY) >= 1) {
                    translateX += ZoomImageView.this.translateX;
                    translateY += ZoomImageView.this.translateY;
                    clearAnimation();
                    Animation anim = new ScaleTranslateAnimation(scale, translateX, translateY);
                    anim.setDuration(200);
                    startAnimation(anim);
                    settling = true;
                }
            }
        };
        gestureHelper = new GestureHelper(context, gestureListener);
        // Calls the superclass directly; the matrix scale type makes ImageView draw with the image
        // matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    /** Whether content at contentPos can still move in the given scroll direction. */
    private static boolean canScrollInDirection(float viewSize, float contentSize, float contentPos, int direction) {
        // Example: view 1000, content 1500 at -500; forward compares -500 > -500, false, so the
        // far edge is reached, while backward gives true.
        if (direction > 0) {
            // Positions are rounded so a sub-pixel offset does not count as room to scroll.
            // Direction 0 never scrolls. Scrolling forward (right, down) needs content beyond the
            // view's far edge, scrolling back needs content before its near edge.
            return Math.round(contentPos) > viewSize - Math.round(contentSize);
        }

        if (direction < 0) {
            return Math.round(contentPos) < 0;
        }

        return false;
    }

    /** Limits a translation so the content stays centered or covers the view. */
    private static float clampTranslation(float viewSize, float contentSize, float contentPos, float translation) {
        // Returns the delta to apply, not a position.
        float diff = viewSize - contentSize;

        // Content smaller than the view is always re-centered, whatever translation was asked,
        // e.g. view 1000, content 600 at 50 returns 150.
        if (diff / 2 > 0) {
            return diff/2 - contentPos;
        }

        // Example: view 1000, content 1500 at -100, translation +300 would open a gap of 200, so
        // 100 is returned and the near edge stops at 0.
        if (contentPos + translation > 0) {
            return -contentPos;
        }

        if (contentPos + translation < viewSize - contentSize) {
            return viewSize - contentSize - contentPos;
        }

        return translation;
    }

    /** Limits a focus-driven shift while scaling to the allowed range of positions. */
    private static float clampScrollDelta(float viewSize, float contentSize, float contentPos, float translation) {
        // Allowed position range: content larger than the view may range over [view − content, 0],
        // smaller content over [0, view − content].
        float outerStart = viewSize > contentSize ? 0 : viewSize - contentSize;
        float outerEnd = viewSize > contentSize ? viewSize - contentSize : 0;

        // Content outside the range may move back toward it but not overshoot the opposite bound.
        if (contentPos < outerStart && translation > 0) {
            if (contentPos + translation > outerEnd) {
                return outerEnd - contentPos;
            }
        } else if (contentPos > outerEnd && translation < 0) {
            if (contentPos + translation < outerStart) {
                return outerStart - contentPos;
            }
        } else if (contentPos <= outerStart || contentPos >= outerEnd) {
            return 0;
        } else {
            if (contentPos + translation < outerStart) {
                return outerStart - contentPos;
            }

            if (contentPos + translation > outerEnd) {
                return outerEnd - contentPos;
            }
        }

        return translation;
    }

    /** Moves a focus point that lies outside the content onto the content's nearest edge. */
    private static float resolveFocus(float viewSize, float contentSize, float contentPos, float focusPos) {
        // Only applies when a gap shows before the content's near edge and the focus lies in that
        // gap; the far edge is handled the same way.
        if (contentPos > 0 && focusPos < contentPos) {
            return contentPos;
        }
        if (contentPos < viewSize - contentSize && focusPos > contentPos + contentSize) {
            return contentSize + contentPos;
        }
        return focusPos;
    }

    /**
     * Example: min 0.5, max 0.875, scale 0.8, factor 1.2 gives 0.96, too large, so the factor
     * becomes 0.875 / 0.8 = 1.09375.
     */
    private static float clampScaleFactor(float minScale, float maxScale, float scale, float factor) {
        float newScale = scale * factor;
        if (newScale < minScale) {
            factor = minScale / scale;
        } else {
            if (newScale > maxScale) {
                factor = maxScale / scale;
            }
        }
        return factor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Captures the previous size so a refit, which resets zoom, happens only when measuring
        // actually changes the size.
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureWidth != getMeasuredWidth() || measureHeight != getMeasuredHeight()) {
            fitToView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gesture code edits drawMatrix without calling setImageMatrix, so the current values are
        // handed to the superclass before each draw.
        super.setImageMatrix(drawMatrix);
        super.onDraw(canvas);
    }

    @Override
    public Matrix getImageMatrix() {
        // Returns the live matrix, so changes made to it by a caller show on the next draw.
        return drawMatrix;
    }

    @Override
    public void setImageMatrix(Matrix newMatrix) {
        // Null is treated as identity; the values are copied, the caller's matrix is not kept.
        if (newMatrix == null)
            newMatrix = new Matrix();

        if (!drawMatrix.equals(newMatrix)) {
            drawMatrix.set(newMatrix);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureHelper.onTouchEvent(event);
        // Claims every touch stream so the detectors see complete gestures.
        return true;
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // Any cancelled animation also ends the snap-back state that blocks scrolling and
        // flinging.
        settling = false;
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        super.setImageDrawable(newDrawable);
        if (drawable != newDrawable) {
            drawable = newDrawable;
            if (newDrawable != null) {
                // The intrinsic size is the image size all clamping and fitting use.
                imageWidth = newDrawable.getIntrinsicWidth();
                imageHeight = newDrawable.getIntrinsicHeight();
                fitToView();
            } else {
                imageWidth = 0;
                imageHeight = 0;
            }
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != ScaleType.MATRIX) {
            throw new IllegalArgumentException("Unsupported scaleType. Only ScaleType.MATRIX is allowed.");
        }
        super.setScaleType(scaleType);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reads the live matrix so callers get the current zoom and pan state.
        readMatrixValues();
        return canScrollInDirection(getMeasuredWidth(), scale * imageWidth, translateX, direction);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean canScrollVertically(int direction) {
        readMatrixValues();
        return canScrollInDirection(getMeasuredHeight(), scale * imageHeight, translateY, direction);
    }

    /**
     * Overwritten on the next getMinScale call, which every refit and double tap make.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private void fitToView() {
        // Scales from a fresh matrix and centers horizontally; vertically the offset is floored at
        // 0, so an image taller than the view is top-aligned.
        drawMatrix.reset();
        float newScale = getMinScale();
        drawMatrix.postScale(newScale, newScale);

        float[] values = new float[9];
        drawMatrix.getValues(values);

        float newX = (getMeasuredWidth() - imageWidth * newScale) / 2;
        float newY = (getMeasuredHeight() - imageHeight * newScale) / 2;
        drawMatrix.postTranslate(newX, newY < 0 ? 0 : newY);
        invalidate();
    }

    private void readMatrixValues() {
        drawMatrix.getValues(matrixValues);
        // Only the x scale is read; the shown code always applies equal x and y scales.
        this.scale = matrixValues[Matrix.MSCALE_X];
        this.translateX = matrixValues[Matrix.MTRANS_X];
        this.translateY = matrixValues[Matrix.MTRANS_Y];
    }

    /** Scale that fits the image into the view; also resets the maximum scale relative to it. */
    private float getMinScale() {
        // Divides the smaller view side by the image width, e.g. view 1080×1920 with a 2000-wide
        // image gives 0.54, and maxScale becomes 0.945.
        float newScale = Math.min(getMeasuredHeight(), getMeasuredWidth()) / (float) imageWidth;
        maxScale = newScale * 1.75f;
        return newScale;
    }

    /**
     * Animates from the matrix state at construction time to a target scale and translation.
     */
    private class ScaleTranslateAnimation extends Animation {
        private float startScale;
        private float targetScale;
        private float startX;
        private float targetX;
        private float startY;
        private float targetY;

        ScaleTranslateAnimation(float targetScale, float targetX, float targetY) {
            readMatrixValues();
            this.startScale = scale;
            this.startX = translateX;
            this.startY = translateY;
            this.targetScale = targetScale;
            this.targetX = targetX;
            this.targetY = targetY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            readMatrixValues();
            if (interpolatedTime >= 1) {
                // The last frame writes the exact targets, so rounding from the incremental steps
                // does not remain.
                drawMatrix.getValues(matrixValues);
                matrixValues[Matrix.MSCALE_X] = targetScale;
                matrixValues[Matrix.MSCALE_Y] = targetScale;
                matrixValues[Matrix.MTRANS_X] = targetX;
                matrixValues[Matrix.MTRANS_Y] = targetY;
                drawMatrix.setValues(matrixValues);
            } else {
                float newScale = startScale + (targetScale - startScale) * interpolatedTime;
                // Scaling about the origin by the ratio also scales the translation, so the
                // translation is read back and corrected to the interpolated value.
                float scaleChange = newScale / scale;
                drawMatrix.postScale(scaleChange, scaleChange);
                drawMatrix.getValues(matrixValues);
                float currentX = matrixValues[Matrix.MTRANS_X];
                float currentY = matrixValues[Matrix.MTRANS_Y];
                float newX = startX + (targetX - startX) * interpolatedTime;
                float newY = startY + (targetY - startY) * interpolatedTime;
                float translateX = newX - currentX;
                float translateY = newY - currentY;
                drawMatrix.postTranslate(translateX, translateY);
            }

            ViewCompat.postInvalidateOnAnimation(ZoomImageView.this);
        }
    }

    private class FlingAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Advances the scroller, then moves the matrix by the difference between the
            // scroller's position and the current translation.
            flingScroller.computeScroll(interpolatedTime);
            readMatrixValues();
            float translateX = flingScroller.getCurrentX() - ZoomImageView.this.translateX;
            float translateY = flingScroller.getCurrentY() - ZoomImageView.this.translateY;
            drawMatrix.postTranslate(translateX, translateY);
            ViewCompat.postInvalidateOnAnimation(ZoomImageView.this);
        }
    }
}
