/*
 * Puts the platform GestureDetector and ScaleGestureDetector behind one GestureListener, so the
 * owner supplies one callback object and one onTouchEvent call per event. Each detector gets an
 * adapter that forwards only the callbacks the interface declares. Taps, long presses, double
 * taps, scrolls and flings come from the gesture detector, and the three scale callbacks from the
 * scale detector. onTouchEvent feeds the scale detector first and the gesture detector only when
 * no pinch is under way.
 */
package ru.rennorio.pikabuclient.image.tiling;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Feeds touch events to a gesture detector (taps, double taps, scrolls, flings) and a scale
 * detector, and reports both to one listener.
 */
public class GestureHelper {

    public interface GestureListener {
        boolean onSingleTapConfirmed(MotionEvent e);

        void onLongPress(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScaleBegin(ScaleGestureDetector detector);

        boolean onScale(ScaleGestureDetector detector);

        void onScaleEnd(ScaleGestureDetector detector);
    }

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureHelper(Context context, final GestureListener listener) {
        // SimpleOnGestureListener gives defaults for the callbacks not forwarded here, such as
        // onDown, which returns false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap does not also count as a single tap.
                return listener.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }
        });

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onScaleBegin(detector);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(detector);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector gets every event, even those withheld from the gesture detector, so
        // it can follow each finger going down and up.
        boolean handled = scaleDetector.onTouchEvent(event);
        // While two fingers pinch, the single-finger gestures are left out.
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        // True if either detector consumed the event.
        return handled;
    }
}
