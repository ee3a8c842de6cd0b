package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner version of the sliding panel (same behaviour); collapse() folds it back.
 */
public class SlidingBannerLayout extends SlidingUpPanelLayout {

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void collapse() {
        collapsePanel();
    }
}
