package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame round a pager that shows its neighbour pages at the sides: touches on those sides
 * (outside the pager itself) are passed on to the pager, so they swipe it too.
 */
public class ThemeViewPagerContainer extends FrameLayout {
    private View touchProxyView;

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchProxyView(View view) {
        touchProxyView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchProxyView == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent moved = MotionEvent.obtain(event);
        moved.offsetLocation(-touchProxyView.getLeft(), -touchProxyView.getTop());
        boolean handled = touchProxyView.dispatchTouchEvent(moved);
        moved.recycle();
        return handled;
    }
}
