package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout shown at 80% of its size (pinned at its top centre), for a live preview of a
 * screen. While intercepting, the preview's views get no touches.
 */
public class ScaleRelativeLayout extends RelativeLayout {
    private boolean interceptTouchEvent;

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleX(0.8f);
        setScaleY(0.8f);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        interceptTouchEvent = intercept;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setPivotX(w / 2f);
        setPivotY(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return interceptTouchEvent || super.onTouchEvent(event);
    }
}
