package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import android.widget.LinearLayout;

import viewsize.OnViewSizeChangeListener;

/**
 * LinearLayout that reports its size after each layout pass that changes it, including the new size after
 * a configuration change (rotation, window resize), to one OnViewSizeChangeListener.
 */
public class ConfigurationLinearLayout extends LinearLayout {
    private OnViewSizeChangeListener onViewSizeChangeListener;

    public ConfigurationLinearLayout(Context context) {
        super(context);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
        this.onViewSizeChangeListener = listener;
        // A listener set after the first layout is told the current size at once.
        if (listener != null && getWidth() > 0 && getHeight() > 0) {
            listener.onViewSizeChanged(this, getWidth(), getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onViewSizeChangeListener != null) {
            onViewSizeChangeListener.onViewSizeChanged(this, w, h);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The size for the new configuration arrives through onSizeChanged after the next layout.
        requestLayout();
    }
}
