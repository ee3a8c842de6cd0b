/*
 * Draws a bar from the left edge whose width is the played share of the current item's duration,
 * in the skin's theme colour. The position is read from the player on attach and then replaced by
 * each progress event from the event bus, which also triggers a redraw. Registration follows
 * attach and detach, so a detached view gets no events.
 */
package com.prisario.video.mode.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.mediaplayer.entity.MediaItem;

import app.sleep.PlayerManager;
import app.theme.ThemeManager;
import bus.EventBus;
import bus.Subscribe;
import playerevent.MusicProgressEvent;

/**
 * The thin progress line along the bottom of the picture, shown while the controls are hidden
 * (the overlay switches it).
 */
public class VideoDisplayView extends View {
    private final Paint paint = new Paint();
    private int position;

    public VideoDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The position is read here so the first draw is right before any progress event arrives.
        position = PlayerManager.getInstance().getCurrentPosition();
        EventBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onMusicProgressChanged(MusicProgressEvent event) {
        position = event.getPosition();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        MediaItem item = PlayerManager.getInstance().getCurrentItem();
        // Without a positive duration there is no ratio to draw, and the division below could not
        // run.
        if (item == null || item.getDuration() <= 0) {
            return;
        }
        paint.setColor(ThemeManager.getInstance().getCurrentSkin().getThemeColor());
        // For example, a width of 1000 px at 30000 of 120000 gives 250 px; Math.min stops the bar
        // at full width if the position passes the duration.
        canvas.drawRect(0, 0, getWidth() * Math.min(1f, position / (float) item.getDuration()), getHeight(), paint);
    }
}
