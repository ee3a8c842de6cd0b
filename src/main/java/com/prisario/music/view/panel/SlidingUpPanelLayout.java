/*
 * Places a content view and a slide-up panel using one value, slideOffset, from -1 (hidden)
 * through 0 (collapsed) to 1 (expanded). topFor turns an offset into the panel's top, and
 * onPanelMoved turns a top back into the offset, fades the panel's bar and tells every registered
 * listener. The offset changes in three ways: a finger drag through ViewDragHelper and
 * DragCallback, a 250 ms ValueAnimator started by setPanelState, or a jump applied at the next
 * layout. Touch handling is off while an animator runs or the panel is hidden.
 */
package com.prisario.music.view.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom panel that slides up over the content. The first child is the content, the second the
 * panel. While collapsed only the panel's first child (the mini player bar) shows at the bottom,
 * and the content ends above it; expanded, the panel covers the whole layout and its bar fades
 * out; hidden, the panel is off screen. Drag the panel or tap its bar to move it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING covers both a finger drag and a running settle animation; setPanelState refuses it
     * as a target.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, HIDDEN, DRAGGING
    }

    /**
     * Told of each move (offset 0 collapsed to 1 expanded) and of each state change.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Dispatch loops iterate over a copy, so a listener may add another listener during a callback
     * without a ConcurrentModificationException.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private PanelState state = PanelState.COLLAPSED;
    private float slideOffset;
    /**
     * Height of the panel's first child (the bar), measured in onMeasure; 0 when the panel has no
     * children.
     */
    private int panelHeight;
    /**
     * Set once the panel moves after the last ACTION_DOWN, so ACTION_UP can tell a tap from a
     * drag.
     */
    private boolean dragged;
    /**
     * Non-null only while a settle animation runs; intercepting and touch handling check it and
     * stay off until it ends.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    /**
     * Collapses an expanded (or moving) panel; false when it was collapsed or hidden already,
     * so back can go on to the screen.
     */
    public boolean collapsePanel() {
        if (state == PanelState.COLLAPSED || state == PanelState.HIDDEN) {
            return false;
        }
        setPanelState(PanelState.COLLAPSED);
        return true;
    }

    /** Moves the panel to state, sliding there when laid out. */
    public void setPanelState(final PanelState newState) {
        View panel = getPanel();
        if (newState == PanelState.DRAGGING || newState == state || panel == null) {
            return;
        }
        // The field is cleared before cancel() because cancelling fires onAnimationEnd, and its
        // animation != animator check must then ignore the old animator instead of setting its
        // state.
        if (animator != null) {
            Animator running = animator;
            animator = null;
            running.cancel();
        }
        // Before the first layout there is nothing to animate, so the offset is stored and
        // onLayout places the panel at topFor of it.
        if (!isLaidOut() || slideOffset == offsetFor(newState)) {
            slideOffset = offsetFor(newState);
            setState(newState);
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(slideOffset, offsetFor(newState)).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View panel = getPanel();
                int top = topFor((Float) animation.getAnimatedValue());
                panel.offsetTopAndBottom(top - panel.getTop());
                onPanelMoved(top);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) {
                    return;
                }
                animator = null;
                setState(newState);
            }
        });
        animator.start();
        // State becomes DRAGGING only after start(), and the end listener replaces it with
        // newState.
        setState(PanelState.DRAGGING);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private static float offsetFor(PanelState state) {
        return state == PanelState.EXPANDED ? 1f : state == PanelState.HIDDEN ? -1f : 0f;
    }

    /** Top of the panel for an offset: -1 hidden below the bottom, 0 collapsed, 1 at the top. */
    private int topFor(float offset) {
        // Example: height 1000, no padding, bar 100 gives collapsedTop 900; offset 0.5 gives top
        // 450, and offset -1 gives 1000, so the whole bar is below the bottom edge.
        int collapsedTop = getHeight() - getPaddingBottom() - panelHeight;
        if (offset < 0) {
            return collapsedTop - (int) (offset * panelHeight);
        }
        return (int) (collapsedTop - offset * (collapsedTop - getPaddingTop()));
    }

    private void setState(PanelState newState) {
        if (state != newState) {
            PanelState old = state;
            state = newState;
            // onMeasure gives the content the bar's height only when not HIDDEN, so entering or
            // leaving HIDDEN needs a new measure.
            if (old == PanelState.HIDDEN || newState == PanelState.HIDDEN) {
                requestLayout();
            }
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelStateChanged(getPanel(), old, newState);
            }
        }
    }

    private void onPanelMoved(int top) {
        int collapsedTop = getHeight() - getPaddingBottom() - panelHeight;
        int range = collapsedTop - getPaddingTop();
        // Inverse of topFor: with the numbers above, top 1000 gives (900 - 1000) / 100 = -1 and
        // top 450 gives 450 / 900 = 0.5; Math.max(1, …) and the range check avoid dividing by
        // zero.
        slideOffset = top > collapsedTop ? (collapsedTop - top) / (float) Math.max(1, panelHeight)
                : range <= 0 ? 0 : (collapsedTop - top) / (float) range;
        View panel = getPanel();
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            View bar = ((ViewGroup) panel).getChildAt(0);
            bar.setAlpha(1f - Math.max(0f, Math.min(1f, slideOffset)));
            bar.setVisibility(slideOffset >= 1f ? INVISIBLE : VISIBLE);
        }
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, slideOffset);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        panelHeight = 0;
        if (panel != null) {
            // The panel gets the full inner height so it can cover the layout when expanded; only
            // its bar is kept free of the content.
            panel.measure(innerWidth, MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
            if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
                panelHeight = ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
            }
        }
        if (getChildCount() > 0) {
            // Measured after the panel, because this needs panelHeight.
            int contentHeight = innerHeight - (state == PanelState.HIDDEN ? 0 : panelHeight);
            getChildAt(0).measure(innerWidth, MeasureSpec.makeMeasureSpec(Math.max(0, contentHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int panelTop = topFor(slideOffset);
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
            // Recomputes the offset from the placed top, so the bar's alpha and the listeners
            // follow each layout.
            onPanelMoved(panelTop);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = false;
        }
        // Clears dragged on each down so an earlier drag cannot suppress the tap-to-expand check.
        return state != PanelState.HIDDEN && animator == null && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null || state == PanelState.HIDDEN || animator != null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragged = false;
            // A down outside the panel is not consumed, so touches on the content pass through.
            if (!dragHelper.isViewUnder(panel, (int) event.getX(), (int) event.getY())) {
                return false;
            }
        }
        dragHelper.processTouchEvent(event);
        // A tap counts only without any drag, while collapsed, and only inside the bar's band from
        // the panel's top to panelHeight below it.
        if (action == MotionEvent.ACTION_UP && !dragged && state == PanelState.COLLAPSED
                && event.getY() < panel.getTop() + panelHeight) {
            // A tap on the mini player bar opens the panel.
            setPanelState(PanelState.EXPANDED);
        }
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps drags between expanded and collapsed; a drag can never hide the panel.
            return Math.max(topFor(1f), Math.min(topFor(0f), top));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets ViewDragHelper capture vertical drags of the panel.
            return topFor(0f) - topFor(1f);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragged = true;
            onPanelMoved(top);
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling (negative velocity) expands and any downward one collapses; with no
            // velocity the half-way point decides, so offset 0.6 expands.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            // Assigned directly, without listeners, so setPanelState's newState == state check
            // does not skip the settle when the target equals the state before the drag.
            state = PanelState.DRAGGING;
            setPanelState(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setState(PanelState.DRAGGING);
            }
        }
    }
}
