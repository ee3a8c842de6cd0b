/*
 * Shows a horizontal, centred row of dot views that tracks a ViewPager, with one dot per adapter
 * item. The dot at lastPosition gets the selected background and the animatorOut animation. When
 * the page changes, the previously selected dot goes back to the unselected background and runs
 * animatorIn. setViewPager must run first: it builds the dots, registers this view as the pager's
 * page listener and marks the current page. Every page callback is passed on to an optional second
 * listener, which can only be set through setOnPageChangeListener after the pager is attached.
 */
package com.prisario.file.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.prisario.music.view.ReverseInterpolator;

import free.mediaplayer.mp3.audio.music.R;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Receives every page callback forwarded by this view; while it is null nothing is forwarded.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Pixel sizes; -1 means the attribute was absent, and init then replaces it with a dp default.
     */
    private int indicatorWidth, indicatorHeight, indicatorMargin;

    private int animatorResId = R.anim.libfile_cursor_scale_alpha;
    /**
     * -1 means no separate deselect animator was configured, so init derives animatorIn from
     * animatorResId.
     */
    private int animatorReverseResId = -1;

    private int indicatorBackgroundResId = R.drawable.libfile_cursor_white_radius;
    private int indicatorUnselectedBackgroundResId = R.drawable.libfile_cursor_white_radius;

    /**
     * Only one instance of each animator exists, and it is shared by all dots by retargeting it,
     * so a running animation is ended before the animator moves to another dot.
     */
    private Animator animatorOut;
    private Animator animatorIn;

    /**
     * Index of the child dot that currently shows the selected style; onPageSelected uses it to
     * find the dot to deselect.
     */
    private int lastPosition = 0;

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        if (attrs != null) {
            // Attributes are read by styleable index, with -1 as the "not set" marker for sizes
            // and the reverse animator.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            indicatorWidth = typedArray.getDimensionPixelSize(6, -1);
            indicatorHeight = typedArray.getDimensionPixelSize(4, -1);
            indicatorMargin = typedArray.getDimensionPixelSize(5, -1);
            animatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.anim.libfile_cursor_scale_alpha);
            animatorReverseResId = typedArray.getResourceId(1, -1);

            indicatorBackgroundResId = typedArray.getResourceId(
                    2, R.drawable.libfile_ic_cursor_pressed);
            indicatorUnselectedBackgroundResId = typedArray.getResourceId(
                    3, R.drawable.libfile_ic_cursor_normal);

            typedArray.recycle();
        }

        // Example: at density 2.0, dpToPx(8) = (int)(16 + 0.5) = 16 px.
        indicatorWidth = (indicatorWidth == -1) ? dpToPx(8) : indicatorWidth;
        indicatorHeight = (indicatorHeight == -1) ? dpToPx(8) : indicatorHeight;
        indicatorMargin = (indicatorMargin == -1) ? dpToPx(5) : indicatorMargin;

        // Each loadAnimator call returns a separate Animator, so animatorOut and animatorIn never
        // share state even when both come from the same resource.
        animatorOut = AnimatorInflater.loadAnimator(context, animatorResId);
        if (animatorReverseResId == -1) {
            animatorIn = AnimatorInflater.loadAnimator(context, animatorResId);
            // With no reverse resource, the select animation under ReverseInterpolator serves as
            // the deselect animation.
            animatorIn.setInterpolator(new ReverseInterpolator());
        } else {
            animatorIn = AnimatorInflater.loadAnimator(context, animatorReverseResId);
        }
    }

    /**
     * The pager must already have an adapter, because createIndicators reads its count.
     * lastPosition is read before the dots are built, so the right dot starts selected. The
     * closing onPageSelected call has the old and new position equal, so that dot is first
     * deselected and then reselected, and it ends in the selected style.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        lastPosition = this.viewPager.getCurrentItem();
        createIndicators();
        this.viewPager.setOnPageChangeListener(this);
        onPageSelected(lastPosition);
    }

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Rebuilds all dots from scratch. A count of zero or less leaves the row empty. Only the dot at
     * lastPosition starts in the selected style.
     */
    private void createIndicators() {
        // Clears old dots so that repeated setViewPager calls do not stack rows.
        removeAllViews();
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        // if only one item, show one indicator
        for (int i = 0; i < count; i++) {
            // The selected dot runs animatorOut and all others run animatorIn.
            if (i == lastPosition) {
                addIndicator(indicatorBackgroundResId, animatorOut);
            } else {
                addIndicator(indicatorUnselectedBackgroundResId, animatorIn);
            }
        }
    }

    private void addIndicator(int backgroundDrawableId, Animator animator) {
        // end() jumps the previous target to its final values. In the creation loop, every earlier
        // dot therefore settles at the end state, and only the most recently added dot is left
        // animating.
        if (animator.isRunning()) {
            animator.end();
        }

        View Indicator = new View(getContext());
        Indicator.setBackgroundResource(backgroundDrawableId);
        // addView builds LinearLayout params from the width and height, which makes the cast on
        // the next line valid.
        addView(Indicator, indicatorWidth, indicatorHeight);
        LayoutParams params = (LayoutParams) Indicator.getLayoutParams();
        // Both sides get the margin, so with 5 dp the gap between neighbouring dots is 10 dp.
        params.leftMargin = indicatorMargin;
        params.rightMargin = indicatorMargin;
        Indicator.setLayoutParams(params);
        animator.setTarget(Indicator);
        animator.start();
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }

        if (animatorIn.isRunning()) {
            animatorIn.end();
        }
        if (animatorOut.isRunning()) {
            animatorOut.end();
        }

        // getChildAt returns null for an index outside the children, so a position with no dot is
        // skipped rather than failing.
        View currentIndicator = getChildAt(lastPosition);
        if (currentIndicator != null) {
            currentIndicator.setBackgroundResource(indicatorUnselectedBackgroundResId);
            animatorIn.setTarget(currentIndicator);
            animatorIn.start();
        }

        View selectedIndicator = getChildAt(position);
        if (selectedIndicator != null) {
            selectedIndicator.setBackgroundResource(indicatorBackgroundResId);
            animatorOut.setTarget(selectedIndicator);
            animatorOut.start();
        }

        // Stored even if no dot exists at that position, so the next change deselects nothing.
        lastPosition = position;
    }

    public int dpToPx(float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 5 dp at
        // density 1.5 gives (int)(7.5 + 0.5) = 8.
        return (int) (dpValue * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Throws if setViewPager has not been called. This view is registered again as the pager's
     * listener, so the given listener is reached only through forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        if (viewPager == null) {
            throw new NullPointerException("can not find Viewpager , setViewPager first");
        }

        pageChangeListener = onPageChangeListener;
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Pure forwarding; the dots react only to onPageSelected.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
}
