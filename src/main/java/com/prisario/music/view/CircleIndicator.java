/*
 * Draws a horizontal, centered row of page dots for a ViewPager and animates the change of
 * selection. The constructor reads sizes, animator and drawable resources from attributes, falling
 * back to built-in defaults. It then inflates one animator for selecting a dot and one for
 * deselecting. onPageSelected moves the selected look from the dot at currentPage to the dot at
 * the new position. All three page callbacks are forwarded to pageListener when one is set.
 */
package com.prisario.music.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import free.mediaplayer.mp3.audio.music.R;

import util.DensityUtils;

/**
 * 描述: Circle indicator.
 * <p/>
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private int animatorResId;
    /**
     * -1 means no reverse animator was given, so the deselect animator is built by playing the
     * select animator backwards.
     */
    private int reverseAnimatorResId;
    /**
     * Width, height and margin use -1 as "not set" and become 5dp in the constructor.
     */
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int selectedDrawableResId;
    private int unselectedDrawableResId;
    private Animator unselectedAnimator;
    private Animator selectedAnimator;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Index of the dot that currently has the selected look, and the one that onPageSelected
     * deselects next.
     */
    private int currentPage;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These defaults cover a null attrs. When attributes are present they are replaced, and
        // the drawable fallback changes to musicplay_indicator.
        animatorResId = R.anim.scale_with_alpha;
        reverseAnimatorResId = -1;
        selectedDrawableResId = R.drawable.white_radius;
        unselectedDrawableResId = R.drawable.white_radius;
        currentPage = 0;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            // The numeric indexes follow the order of the CircleIndicator styleable entries, so
            // reordering that declaration changes which attribute each line reads.
            indicatorWidth = ta.getDimensionPixelSize(6, -1);
            indicatorHeight = ta.getDimensionPixelSize(4, -1);
            indicatorMargin = ta.getDimensionPixelSize(5, -1);
            // 动画
            animatorResId = ta.getResourceId(0, R.anim.scale_with_alpha);
            reverseAnimatorResId = ta.getResourceId(1, -1);
            // 图片
            selectedDrawableResId = ta.getResourceId(2, R.drawable.musicplay_indicator);
            unselectedDrawableResId = ta.getResourceId(3, R.drawable.musicplay_indicator);
            ta.recycle();
        }
        // 默认宽度
        indicatorWidth = (indicatorWidth == -1) ? DensityUtils.dp2px(context, 5.0F) : indicatorWidth;
        // 默认高度
        indicatorHeight = (indicatorHeight == -1) ? DensityUtils.dp2px(context, 5.0F) : indicatorHeight;
        // 默认间隔
        indicatorMargin = (indicatorMargin == -1) ? DensityUtils.dp2px(context, 5.0F) : indicatorMargin;
        selectedAnimator = AnimatorInflater.loadAnimator(context, animatorResId);
        // With no reverse resource, the same animator resource is inflated a second time so the
        // two animators can run on different dots at once.
        if (reverseAnimatorResId == -1) {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, animatorResId);
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, reverseAnimatorResId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int pageScrollState) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(pageScrollState);
        }
    }

    @Override
    public void onPageScrolled(int pageScrolled, float pageOffset, int pageOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(pageScrolled, pageOffset, pageOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
        // Ending any running animation first makes it jump to its final values before the animator
        // is retargeted. Otherwise a quick second page change would leave the previous dot
        // half-scaled.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }
        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }
        // A child view must exist at both currentPage and position, because getChildAt returns
        // null for a missing index and the next call would throw.
        View currentIndicator = getChildAt(currentPage);
        currentIndicator.setBackgroundResource(unselectedDrawableResId);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();

        View selectedIndicator = getChildAt(position);
        selectedIndicator.setBackgroundResource(selectedDrawableResId);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();

        // For example, going from page 0 to page 2 shrinks dot 0, grows dot 2 and records 2, so
        // the next change deselects dot 2.
        currentPage = position;
    }
}
