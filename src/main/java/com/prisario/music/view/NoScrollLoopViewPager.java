package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.viewpager.LoopViewPager;

/**
 * A LoopViewPager whose paging by touch can be switched off, and which only takes a drag that is
 * sideways enough: the vertical distance may be at most ratio times the horizontal one.
 */
public class NoScrollLoopViewPager extends LoopViewPager {
    private boolean noScroll;
    private float directionRatio = 1f;
    private float downX;
    private float downY;

    public NoScrollLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setScrollODirectionRatio(float ratio) {
        directionRatio = ratio;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX) * directionRatio) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !noScroll && super.onTouchEvent(ev);
    }
}
