package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.audio.AudioController;

/**
 * The "now playing" mark of a list row: three bars that rise and fall while music plays and stand
 * still (short) while it is paused. Drawn in one colour, the skin's theme colour.
 */
public class PlayStateView extends View {
    private static final long FRAME_DELAY = 80;
    /** Heights of the three bars, as fractions of the view height, for each animation frame. */
    private static final float[][] FRAMES = {
            {0.4f, 0.9f, 0.6f}, {0.6f, 0.7f, 0.9f}, {0.9f, 0.4f, 0.7f},
            {0.7f, 0.6f, 0.4f}, {0.5f, 0.9f, 0.5f}, {0.3f, 0.6f, 0.8f}};
    private static final float[] PAUSED = {0.3f, 0.3f, 0.3f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;
    private boolean shown;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % FRAMES.length;
            invalidate();
            if (isAnimating()) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffda48);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the mark; a shown mark animates while music plays.
     */
    public void setVisibility(boolean visible) {
        shown = visible;
        setVisibility(visible ? VISIBLE : GONE);
        restart();
    }

    private boolean isAnimating() {
        return shown && isAttachedToWindow() && AudioController.getInstance().isPlaying();
    }

    private void restart() {
        removeCallbacks(tick);
        invalidate();
        if (isAnimating()) {
            postDelayed(tick, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float[] heights = AudioController.getInstance().isPlaying() ? FRAMES[frame] : PAUSED;
        // Three bars with two gaps of half a bar's width between them.
        float barWidth = width / 4f;
        float gap = barWidth / 2f;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < heights.length; i++) {
            float left = getPaddingLeft() + i * (barWidth + gap);
            canvas.drawRect(left, bottom - height * heights[i], left + barWidth, bottom, paint);
        }
    }
}
