package com.prisario.mediaplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The layer over the video picture that takes the gestures (tap, double tap, horizontal drag to
 * seek, vertical drag on the left half for brightness and on the right half for volume, pinch to
 * zoom) and shows short tips in its middle.
 */
public class SurfaceOverlayView extends FrameLayout {
    /** What the gestures ask for. */
    public interface Callback {
        void onSingleTap();

        void onDoubleTap();

        /** A horizontal drag; ratio is its length over the view's width (negative: back). */
        void onSeekGesture(MotionEvent event, float ratio);

        /** A vertical drag step; delta is its length over the view's height (positive: up). */
        void onVerticalGesture(boolean left, float delta);

        void onZoom(float scale, boolean end);
    }

    private static final int NONE = 0, SEEK = 1, VERTICAL = 2, ZOOM = 3;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final TextView tipsView;
    private Callback callback;
    private boolean gestureEnabled = true;
    private int mode = NONE;
    private float downX;
    private final Runnable hideTips = new Runnable() {
        @Override
        public void run() {
            tipsView.setVisibility(GONE);
        }
    };

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipsView = new TextView(context);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(16);
        tipsView.setBackgroundColor(0x80000000);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tipsView.setPadding(padding, padding / 2, padding, padding / 2);
        tipsView.setVisibility(GONE);
        addView(tipsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (callback != null && gestureEnabled) {
                    callback.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (callback == null || !gestureEnabled || mode == ZOOM || e1 == null) {
                    return false;
                }
                if (mode == NONE) {
                    mode = Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY()) ? SEEK : VERTICAL;
                }
                if (mode == SEEK) {
                    callback.onSeekGesture(e2, (e2.getX() - downX) / getWidth());
                } else {
                    callback.onVerticalGesture(downX < getWidth() / 2f, distanceY / getHeight());
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (callback != null && gestureEnabled && mode != SEEK) {
                    mode = ZOOM;
                    callback.onZoom(detector.getScaleFactor(), false);
                    // Not consumed: the factor stays relative to the start of the pinch.
                    return false;
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (mode == ZOOM && callback != null) {
                    callback.onZoom(detector.getScaleFactor(), true);
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Off: only taps work (before the video is ready). */
    public void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    /** Shows tips in the middle for a second. */
    public void showTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(VISIBLE);
        removeCallbacks(hideTips);
        postDelayed(hideTips, 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mode = NONE;
            downX = event.getX();
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mode == SEEK && callback != null) {
            // The end of the drag lets the seek go.
            callback.onSeekGesture(event, (event.getX() - downX) / getWidth());
        }
        return true;
    }
}
