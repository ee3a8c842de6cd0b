package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.lyric.LyricRenderer;
import util.DensityUtils;

/**
 * Shows the current song's lyric through a LyricRenderer (set by the lyric loader) with the line
 * of the playback time highlighted. The time offset (ms, the song's lyric adjustment) is added to
 * the playback time; dragging the lines and letting go seeks. Attributes: lrcLineCount (1 shows only
 * the current line), lrcTouchable, lrcShadow, lrcNormalColor, lrcHighlightScale.
 */
public class LyricView extends View {
    private LyricRenderer renderer;
    private final int lineCount;
    private final boolean touchable;
    private final boolean shadow;
    private final int normalColor;
    private final float highlightScale;
    private int currentColor = 0xffffdb65;
    private float textSize;
    private int align = 1;
    private Typeface typeface = Typeface.DEFAULT;
    private int timeOffset;
    private long time;
    private boolean autoScroll;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        lineCount = a.getInt(R.styleable.LyricView_lrcLineCount, 0);
        touchable = a.getBoolean(R.styleable.LyricView_lrcTouchable, false);
        shadow = a.getBoolean(R.styleable.LyricView_lrcShadow, false);
        normalColor = a.getColor(R.styleable.LyricView_lrcNormalColor, 0x99ffffff);
        highlightScale = a.getFloat(R.styleable.LyricView_lrcHighlightScale, 1f);
        a.recycle();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    /** Shows the lyric through the renderer (null: nothing), styled like this view. */
    public void setRenderer(LyricRenderer renderer) {
        if (this.renderer != null) {
            this.renderer.clearLyric();
            this.renderer.detachView(this);
        }
        this.renderer = renderer;
        if (renderer != null) {
            renderer.setLineCount(lineCount);
            renderer.setTouchable(touchable);
            renderer.setDrawShadow(shadow);
            renderer.setNormalColor(normalColor);
            renderer.setTimeColor(normalColor);
            renderer.setScale(highlightScale);
            renderer.setHighlightColor(currentColor);
            renderer.setAlignment(align);
            renderer.setTypeface(typeface);
            applyTextSize();
            renderer.attachView(this);
            applyBounds();
            renderer.setCurrentTime(time + timeOffset);
        }
        invalidate();
    }

    public LyricRenderer getRenderer() {
        return renderer;
    }

    /** True when a lyric (not a message) is shown. */
    public boolean hasLyric() {
        return renderer != null && renderer.hasLyrics();
    }

    /** The playback position in ms. */
    public void setCurrentTime(long time) {
        this.time = time;
        if (renderer != null) {
            renderer.setCurrentTime(time + timeOffset);
        }
    }

    /** The song's lyric adjustment in ms: a positive offset shows lines earlier. */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        setCurrentTime(time);
    }

    /** Seeks playback to where the lyric line starting at lineTime is shown. */
    public void seekTo(long lineTime) {
        AudioController.getInstance().seekTo((int) Math.max(0, lineTime - timeOffset), false);
    }

    /** Text size in sp. */
    public void setTextSize(int size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        applyTextSize();
    }

    private void applyTextSize() {
        if (renderer != null) {
            renderer.setLineHeight((int) textSize);
            renderer.setRowHeight((int) (textSize * 0.9f));
            renderer.setLineSpace(textSize * 0.25f);
        }
    }

    /** Color of the current line. */
    public void setCurrentTextColor(int color) {
        currentColor = color;
        if (renderer != null) {
            renderer.setHighlightColor(color);
        }
    }

    /** 0 left, 1 centered, 2 right. */
    public void setTextAlign(int align) {
        this.align = align;
        if (renderer != null) {
            renderer.setAlignment(align);
        }
    }

    /** A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic. */
    public void setTextTypeface(int style) {
        typeface = Typeface.defaultFromStyle(style);
        if (renderer != null) {
            renderer.setTypeface(typeface);
        }
    }

    /** Whether a lyric without times follows the song's progress. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        invalidate();
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    private void applyBounds() {
        if (renderer != null) {
            renderer.setLayoutBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), 0, DensityUtils.dp2px(getContext(), 8f));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer != null) {
            renderer.draw(canvas);
        }
    }

    /** A drag goes to the renderer (the pending click is then cancelled); taps stay clicks. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer != null && renderer.onTouchEvent(this, event)) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event) || touchable;
    }
}
