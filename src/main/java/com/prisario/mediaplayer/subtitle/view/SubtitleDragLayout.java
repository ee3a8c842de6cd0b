package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * Holds the subtitle view; while enabled (subtitles shown and loaded) and draggable, a finger on
 * the subtitle moves it up or down. Other touches pass through to the views below.
 */
public class SubtitleDragLayout extends FrameLayout {
    private boolean canDrag = true;
    private boolean dragging;
    private float lastY;
    private String path;

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Another video puts the subtitle back in its place. */
    public void setMediaItem(MediaItem item) {
        String newPath = item == null ? null : item.getPath();
        if (path != null && !path.equals(newPath) && getChildCount() > 0) {
            getChildAt(0).setTranslationY(0);
        }
        path = newPath;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && canDrag && getChildCount() > 0) {
            View child = getChildAt(0);
            Rect rect = new Rect();
            child.getHitRect(rect);
            dragging = child.getVisibility() == VISIBLE && rect.contains((int) ev.getX(), (int) ev.getY());
            lastY = ev.getY();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        View child = getChildAt(0);
        float y = child.getTranslationY() + event.getY() - lastY;
        // The subtitle stays inside the layout.
        y = Math.max(-child.getTop(), Math.min(getHeight() - child.getBottom(), y));
        child.setTranslationY(y);
        lastY = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        return true;
    }
}
