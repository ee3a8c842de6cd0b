/*
 * ScrollView that caps its measured height at maxHeight and hands every dispatched touch event to
 * an optional listener before normal handling. A maxHeight of 0, the initial value, means no cap.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView no taller than a maximum height (once set), which reports every touch it dispatches (so a
 * dialog can tell when its content is being touched).
 */
public class LyricScrollView extends ScrollView {

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View view, MotionEvent event);
    }

    private int maxHeight;
    private OnDispatchTouchListener listener;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Re-measures so the new cap takes effect.
        requestLayout();
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // The spec is replaced only when the parent leaves height open or offers more than the
        // cap. For example, a cap of 400 turns EXACTLY 600 into AT_MOST 400, while EXACTLY 300 is
        // kept.
        if (maxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null) {
            // Called before super, so the listener sees every event, including ones that children
            // consume or the ScrollView intercepts.
            listener.onDispatchTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
