package com.prisario.video.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prisario.music.view.SeekBar;

/**
 * The video player's seek bar: the app's SeekBar with the A-B loop range marked on it, a swipe
 * over the picture taken as a drag (gesture seek), and a thumb that can be left out.
 */
public class VideoSeekBar extends SeekBar {

    /** The seek bar's listener, told with this bar. */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VideoSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VideoSeekBar seekBar);

        void onStopTrackingTouch(VideoSeekBar seekBar);
    }

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The track's ends lie this far (the thumb's radius) inside the padding. */
    private final float inset;
    private OnSeekBarChangeListener listener;
    private ColorStateList thumbColor;
    private boolean drawThumb = true;
    private boolean rangeMode;
    private int pointA = -1, pointB = -1;
    /** The progress when a swipe over the picture began; -1 while none runs. */
    private int gestureStart = -1;

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inset = 7 * getResources().getDisplayMetrics().density;
        rangePaint.setColor(0x99ffffff);
        super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(VideoSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(VideoSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(VideoSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** x of progress in the bar. */
    private float xOf(int progress) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * inset;
        return getPaddingLeft() + inset + (getMax() <= 0 ? 0 : width * progress / getMax());
    }

    /** x of the thumb's centre in the bar's parent (the seek preview is centred over it). */
    public float getThumbCenter() {
        return getX() + xOf(getProgress());
    }

    /** Whether a drag or a swipe over the picture is moving the bar. */
    public boolean isSeeking() {
        return gestureStart >= 0 || isPressed();
    }

    /** A strip-thin bar (locked screen) grows while it is moved. */
    public boolean isExpanded() {
        return isSeeking();
    }

    /** The A-B loop's points (ms; -1 not set), marked while in range mode. */
    public void setABRange(int pointA, int pointB) {
        this.pointA = pointA;
        this.pointB = pointB;
        invalidate();
    }

    /** Range mode: the A-B loop is on and its range is marked. */
    public void setIsRangeState(boolean rangeMode) {
        this.rangeMode = rangeMode;
        invalidate();
    }

    public boolean isRangeMode() {
        return rangeMode;
    }

    public void setDrawThumb(boolean drawThumb) {
        this.drawThumb = drawThumb;
        super.setThumbColor(drawThumb ? thumbColor : null);
    }

    @Override
    public void setThumbOverlayColor(ColorStateList color) {
        thumbColor = color;
        setDrawThumb(drawThumb);
    }

    /** A swipe over the picture begins (start) or ends as a drag of a video of duration ms. */
    public void startGestureSeek(boolean start, int duration) {
        if (start && gestureStart < 0) {
            setMax(duration);
            gestureStart = getProgress();
            setPressed(true);
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
        } else if (!start && gestureStart >= 0) {
            gestureStart = -1;
            setPressed(false);
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
        }
    }

    /** The swipe went ratio of the picture's width from its start (the whole width: the whole video); lifting ends it. */
    public void onGestureSeek(MotionEvent event, float ratio) {
        if (gestureStart < 0) {
            return;
        }
        int progress = Math.max(0, Math.min(getMax(), gestureStart + Math.round(ratio * getMax())));
        setProgressInner(progress);
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startGestureSeek(false, getMax());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rangeMode && pointA >= 0 && pointB > pointA) {
            // The range as a band over the track, with a mark at each end.
            float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
            float a = xOf(pointA), b = xOf(pointB), h = inset / 2;
            canvas.drawRect(a, cy - h / 2, b, cy + h / 2, rangePaint);
            canvas.drawRect(a - 2, cy - h * 2, a + 2, cy + h * 2, rangePaint);
            canvas.drawRect(b - 2, cy - h * 2, b + 2, cy + h * 2, rangePaint);
        }
    }
}
