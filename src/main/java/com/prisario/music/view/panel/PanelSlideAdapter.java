package com.prisario.music.view.panel;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;

/**
 * A screen's listener on its SlidingUpPanelLayout: keeps the slide offset, which the screen's
 * getStatusBarColor blends in, and has the screen (of the content view, or else of the panel)
 * repaint its status bar as the panel moves.
 */
public class PanelSlideAdapter implements SlidingUpPanelLayout.PanelSlideListener {
    private final View content;
    private final SlidingUpPanelLayout panelLayout;
    private float slideOffset;

    public PanelSlideAdapter(SlidingUpPanelLayout panelLayout) {
        this(null, panelLayout);
    }

    public PanelSlideAdapter(View content, SlidingUpPanelLayout panelLayout) {
        this.content = content;
        this.panelLayout = panelLayout;
    }

    /** 0 while collapsed, 1 when expanded. */
    public float getSlideOffset() {
        return slideOffset;
    }

    @Override
    public void onPanelSlide(View panel, float offset) {
        slideOffset = Math.max(0f, offset);
        Object context = (content != null ? content : panelLayout).getContext();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).refreshStatusBarColor();
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    }
}
