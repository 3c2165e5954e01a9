/*
 * Turns touch events on a view into four swipe callbacks. onTouch passes every event to a
 * GestureDetector, whose fling handler picks the dominant axis and its direction and calls exactly
 * one abstract method when the movement is long and fast enough. Subclasses supply the four
 * reactions, and onTouch returns whatever the detector reports as consumed.
 */
package com.melsatro.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true claims the down event, so the detector keeps following the gesture and
         * can report a fling.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Compares travel on both axes, with ties going vertical; a swipe needs over 100 px of
         * travel and over 100 px/s on that axis. Example: dx 150, dy -40, vx 300 calls
         * onSwipeRight. Returns true even when no swipe fired, and false only after a caught
         * exception.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                }
                result = true;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeRight();

    public abstract void onSwipeLeft();

    public abstract void onSwipeTop();

    public abstract void onSwipeBottom();
}
