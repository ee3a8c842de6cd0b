/*
 * Maps milliseconds to pixels across a virtual width of view width times zoom, shifted left by
 * offset pixels; toX and toMillis convert each way and onDraw maps each pixel to a frame. offset
 * always stays between 0 and width * (zoom - 1), so a zoomed wave never scrolls past either end. A
 * touch picks a mode on ACTION_DOWN (left handle, right handle or scroll) and keeps it until
 * ACTION_UP. setEditorState copies the whole state from another instance, and setSoundFile resets
 * zoom, scroll and clip.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import audioedit.SoundFile;

/**
 * The audio editor's waveform: one bar per pixel from the sound file's frame gains, the chosen clip
 * between two handles, and the play position. Dragging near a handle moves it, dragging elsewhere
 * scrolls a zoomed wave, and a tap seeks there. Clip and positions are in milliseconds.
 */
public class SoundWaveView extends View {

    /**
     * The left change is reported by setClipLeft with notify true, the right change only from a
     * handle drag, and onScrub gives a tapped position in milliseconds.
     */
    public interface OnClipChangedListener {
        void onClipLeftChanged(int leftMilliseconds);

        void onClipRightChanged(int rightMilliseconds);

        void onScrub(int position);
    }

    /**
     * zoom starts at 1 and only doubles or halves, so its levels are 1, 2, 4, 8 and 16.
     */
    private static final int MAX_ZOOM = 16;
    /**
     * Smallest clip length in milliseconds; setClipLeft and setClipRight both keep the handles
     * this far apart.
     */
    private static final long MIN_RANGE = 500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClipChangedListener listener;
    private SoundFile soundFile;
    /**
     * Never below 1, so the gain division in onDraw never divides by zero, even for a silent file.
     */
    private int maxGain = 1;
    private int zoom = 1;
    /**
     * Pixels the zoomed wave is scrolled from its start.
     */
    private int offset;
    private int clipLeft;
    private int clipRight;
    /**
     * Negative means no play position, and onDraw then draws no marker.
     */
    private int progress = -1;
    /**
     * One-shot flag: setProgress clears it on its first call while zoomed.
     */
    private boolean seek;
    // Touch: 1 left handle, 2 right handle, 3 scroll or tap
    private int dragging;
    /**
     * Finger x and scroll offset at ACTION_DOWN; a scroll drag is measured from these, not from
     * the previous move.
     */
    private float downX;
    private int downOffset;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    /** Shows the sound with the whole length chosen and no zoom. */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        maxGain = 1;
        // The loudest frame sets the scale, so its bar fills the full half-height.
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            maxGain = Math.max(maxGain, soundFile.getFrameGains()[i]);
        }
        zoom = 1;
        offset = 0;
        clipLeft = 0;
        clipRight = soundFile.getDuration();
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /** Takes sound, clip, zoom and position from the view of the previous layout. */
    public void setEditorState(SoundWaveView old) {
        // setSoundFile resets zoom, offset and clip, so the copies below must come after it to
        // overwrite those defaults.
        if (old.soundFile != null) {
            setSoundFile(old.soundFile);
        }
        zoom = old.zoom;
        offset = old.offset;
        clipLeft = old.clipLeft;
        clipRight = old.clipRight;
        progress = old.progress;
        invalidate();
    }

    public int getDuration() {
        return soundFile == null ? 0 : soundFile.getDuration();
    }

    public long getMinRangeTime() {
        return MIN_RANGE;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipLeft);
    }

    public int getEndFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipRight);
    }

    /** Moves the clip start, kept at least the minimum range before the end; notify tells the listener. */
    public void setClipLeft(int millis, boolean notify) {
        // Upper bound first, then floor at 0: with clipRight 3000, a request of 2800 becomes 2500;
        // with clipRight below 500 the result is 0.
        clipLeft = (int) Math.max(0, Math.min(millis, clipRight - MIN_RANGE));
        invalidate();
        if (notify && listener != null) {
            listener.onClipLeftChanged(clipLeft);
        }
    }

    /** Moves the clip end, kept at least the minimum range after the start and inside the sound. */
    public void setClipRight(int millis) {
        // Example: duration 10000 and clipLeft 2000, a request of 2100 becomes 2500; a request
        // past the duration becomes 10000.
        clipRight = (int) Math.min(getDuration(), Math.max(millis, clipLeft + MIN_RANGE));
        invalidate();
    }

    /** The play position; after setSeek(true) the wave scrolls once to show it. */
    public void setProgress(int progress) {
        this.progress = progress;
        // At zoom 1 the whole sound is on screen, so only a zoomed wave may need to scroll.
        if (seek && zoom > 1) {
            int x = toX(progress);
            if (x < 0 || x > getWidth()) {
                // Puts the position a quarter of the way in: width 800, offset 0, x 1000 gives
                // offset 800, so the marker lands at x 200.
                setOffset(offset + x - getWidth() / 4);
            }
            seek = false;
        }
        invalidate();
    }

    public void setSeek(boolean seek) {
        this.seek = seek;
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 1;
    }

    /** Doubles the scale around the clip start. */
    public void zoomIn() {
        if (canZoomIn()) {
            // Screen x of the clip start before zooming; the new offset moves the doubled wave so
            // the start stays at that x, unless clamping stops it.
            int x = toX(clipLeft);
            zoom *= 2;
            setOffset(toX(clipLeft) + offset - x);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoom /= 2;
            // Halving the offset keeps the same time at the left edge, since the virtual width
            // also halves.
            setOffset(offset / 2);
        }
    }

    private void setOffset(int value) {
        // The upper bound puts the end of the virtual width at the view's right edge: width 800 at
        // zoom 4 allows up to 2400.
        offset = Math.max(0, Math.min(value, getWidth() * (zoom - 1)));
        invalidate();
    }

    private int toX(int millis) {
        int duration = getDuration();
        // Long arithmetic, because 300000 ms times 1080 px times zoom 16 is about 5.2 billion,
        // past the int range; duration 0 maps everything to 0.
        return duration == 0 ? 0 : (int) ((long) millis * getWidth() * zoom / duration) - offset;
    }

    private int toMillis(float x) {
        // Width is at least 1 so nothing divides by zero before layout, and the result is clamped
        // to 0..duration.
        int width = Math.max(getWidth(), 1);
        return (int) Math.max(0, Math.min(getDuration(), (long) ((x + offset) * getDuration() / ((float) width * zoom))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int numFrames = soundFile.getNumFrames();
        int left = toX(clipLeft);
        int right = toX(clipRight);
        for (int x = 0; x < width; x++) {
            // Pixel x + offset over the virtual width, scaled to the frame count; pixels past the
            // last frame end the loop.
            int frame = (int) ((long) (x + offset) * numFrames / ((long) width * zoom));
            if (frame >= numFrames) {
                break;
            }
            // Bar half-height scales the gain against maxGain to half the view height, with at
            // least 1 px so silent frames still show.
            float half = Math.max(1, soundFile.getFrameGains()[frame] * (height / 2f) / maxGain);
            paint.setColor(x >= left && x <= right ? Color.WHITE : 0x66FFFFFF);
            canvas.drawLine(x, height / 2f - half, x, height / 2f + half, paint);
        }
        paint.setColor(0xFF33B5E5);
        // Handles are 4 px bars centred on the clip ends.
        canvas.drawRect(left - 2, 0, left + 2, height, paint);
        canvas.drawRect(right - 2, 0, right + 2, height, paint);
        if (progress >= 0) {
            paint.setColor(0xFFFFC107);
            int x = toX(progress);
            canvas.drawLine(x, 0, x, height, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        // 16 dp in pixels: the reach for grabbing a handle and the most a tap may move.
        float slop = getResources().getDisplayMetrics().density * 16;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downOffset = offset;
                // The left handle is tested first, so when both ends are within reach the left one
                // is dragged.
                dragging = Math.abs(x - toX(clipLeft)) < slop ? 1 : Math.abs(x - toX(clipRight)) < slop ? 2 : 3;
                // Consuming ACTION_DOWN is what makes the MOVE and UP events of this gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setClipLeft(toMillis(x), true);
                } else if (dragging == 2) {
                    // setClipRight takes no notify flag, so the listener is told here instead.
                    setClipRight(toMillis(x));
                    if (listener != null) {
                        listener.onClipRightChanged(clipRight);
                    }
                } else {
                    // Dragging right lowers the offset, so the wave follows the finger.
                    setOffset(downOffset - (int) (x - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is a scroll-mode press whose finger ended less than the slop from where it
                // went down.
                if (dragging == 3 && Math.abs(x - downX) < slop && listener != null) {
                    listener.onScrub(toMillis(x));
                }
                dragging = 0;
                return true;
        }
        return true;
    }
}
