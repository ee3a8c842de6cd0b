/*
 * Lets the content be dragged sideways with ViewDragHelper and, on release, animates it either off
 * the right edge or back to the left padding. Touches reach the helper only while interception is
 * allowed, and once a slide-out animation ends the registered listener gets the dragged child.
 */
package com.prisario.music.model.lock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * The lock screen's frame: its content can be swiped sideways; let go past a third of the width
 * it slides out and the listener is told (the lock screen closes), else it springs back.
 */
public class DragDismissLayout extends FrameLayout {
    public interface OnSlideCompleteListener {
        void onSlideComplete(View view);
    }

    /**
     * Touches must reach the helper both from onInterceptTouchEvent and from onTouchEvent for it
     * to capture and track a drag.
     */
    private final ViewDragHelper dragHelper;
    private OnSlideCompleteListener listener;
    private boolean interceptAllowed = true;

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return interceptAllowed;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The content only moves right: its left edge stays between 0 and the layout
                // width, so dragging left stops at 0.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A range above zero lets the helper count sideways moves as a drag of this child.
                return getWidth();
            }

            @Override
            public void onViewReleased(final View child, float xvel, float yvel) {
                // A fling faster than 1000 px per second dismisses at once; otherwise distance
                // decides, e.g. on a 900 px layout with no padding the left edge must pass 300.
                final boolean dismiss = xvel > 1000 || child.getLeft() - getPaddingLeft() > getWidth() / 3;
                // The end position is animated over 200 ms instead of settled by the helper; each
                // frame shifts the child by the gap between the animated value and its current
                // left.
                ValueAnimator animator = ValueAnimator.ofInt(child.getLeft(), dismiss ? getWidth() : getPaddingLeft()).setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        child.offsetLeftAndRight((Integer) animation.getAnimatedValue() - child.getLeft());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a slide-out reaches the listener; a spring-back ends quietly.
                        if (dismiss && listener != null) {
                            listener.onSlideComplete(child);
                        }
                    }
                });
                animator.start();
            }
        });
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /** Whether a drag may be taken from the children (off while the seek bar is held). */
    public void setDisallowInterceptTouchEvent(boolean interceptAllowed) {
        this.interceptAllowed = interceptAllowed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptAllowed && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // after it starts a drag.
        return true;
    }
}
