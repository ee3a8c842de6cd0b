/*
 * Draws a LyricData in a LyricView and eases the scroll offset toward a target on each frame.
 * Setters that change the layout only clear laidOut, and the next draw with non-empty bounds runs
 * layout. targetOffset picks the target: the current line is centred for a timed lyric or a
 * one-line view; otherwise, with auto-scroll on, the offset follows the song's progress.
 * setCurrentTime moves the current line and invalidates, and draw animates toward the new target.
 * Drags move the offset directly, and on release a timed lyric seeks to the line nearest the
 * centre.
 */
package lyricrender;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.audio.AudioController;
import app.lyric.LyricIndicator;
import app.lyric.LyricRenderer;
import app.lyric.TimeIndicator;
import app.lyric.WrappedText;
import lyricdata.LyricData;
import lyricdata.LyricLine;

/**
 * Draws a lyric's lines in a LyricView: the line of the current time highlighted and scrolled to
 * the middle. Dragging scrolls the lines with the time indicator shown; letting go seeks to the
 * line under it. A lyric without times scrolls freely, or with the song's progress when the view
 * auto-scrolls.
 */
public class LineLyricRenderer implements LyricRenderer {
    /**
     * Null after clearLyric; draw, onTouchEvent and setCurrentTime check for null before using it,
     * and layout is only reached from draw after that check.
     */
    protected LyricData data;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final LyricIndicator indicator = new TimeIndicator();
    private final Rect bounds = new Rect();
    protected final Rect textBounds = new Rect();
    private LyricView view;
    private int highlightColor = Color.YELLOW;
    private int normalColor = Color.WHITE;
    private int maxWidth;
    private int padding;
    private int lineCount;
    private int lineGap;
    private int alignment = 1;
    private float scale = 1f;
    private float lineSpace;
    private float scrollOffset;
    private boolean showTranslation = true;
    private boolean touchable;
    /**
     * Set once from the constructor's data: true when some line has a time after 0; clearLyric
     * does not change it.
     */
    private boolean timed;
    private boolean laidOut;
    private boolean dragging;
    private float downY;
    private float lastY;
    /**
     * Index of the highlighted line; -1 for an untimed lyric or before the first line's time.
     */
    private int current = -1;
    /**
     * Last time given to setCurrentTime, compared directly with line times and the song's
     * duration.
     */
    private long time;

    public LineLyricRenderer(LyricData data) {
        this.data = data;
        this.timed = data != null && data.isTimed();
        paint.setTextSize(40);
    }

    /** Lays the lines out for the current bounds and jumps to where they belong. */
    private void layout() {
        textBounds.set(bounds);
        // While touchable, the indicator may shrink the text area so the text leaves room for it.
        if (touchable) {
            indicator.adjustRect(textBounds);
        }
        int width = textBounds.width() - padding * 2;
        // Example: a bounds width of 1000 with padding 20 gives 960, and maxWidth 600 cuts it to
        // 600.
        if (maxWidth > 0) {
            width = Math.min(width, maxWidth);
        }
        int rowHeight = (int) (paint.getFontSpacing() + 0.5f);
        data.layout(paint, width, rowHeight, (int) lineSpace, lineGap, alignment, showTranslation);
        laidOut = true;
        current = timed ? data.findIndex(time) : -1;
        // Set to the top first: targetOffset returns the current offset when it has no target of
        // its own, so an untimed lyric without auto-scroll starts at the top.
        scrollOffset = textBounds.top;
        scrollOffset = targetOffset();
    }

    /** The scroll offset that puts the lines where the time wants them. */
    protected float targetOffset() {
        if (timed || lineCount == 1) {
            // A current index of -1 is treated as 0. Index 0 is out of range only when there are
            // no lines, and then the offset stays unchanged.
            int index = Math.max(0, current);
            if (index >= data.size()) {
                return scrollOffset;
            }
            // Example: centerY 500, line top 1200, line height 60 gives -730, which puts the
            // line's middle at y 500.
            return textBounds.centerY() - data.getTop(index) - data.getText(index).getHeight() / 2f;
        }
        Music music = AudioController.getInstance().getCurrentMusic();
        if (view != null && view.isAutoScroll() && music != null && music.getDuration() > 0) {
            float fraction = Math.min(1f, Math.max(0f, time / (float) music.getDuration()));
            return textBounds.top - Math.max(0, data.getHeight() - textBounds.height()) * fraction;
        }
        return scrollOffset;
    }

    @Override
    public void draw(Canvas canvas) {
        if (data == null || bounds.isEmpty()) {
            return;
        }
        if (!laidOut) {
            layout();
        }
        if (!dragging) {
            // Not run while dragging, so the finger alone sets the offset then.
            float target = targetOffset();
            if (Math.abs(target - scrollOffset) < 1f) {
                scrollOffset = target;
            } else {
                // Moves 20% of the remaining distance per frame and asks for another frame. Once
                // within 1 pixel it snaps to the target and stops asking.
                scrollOffset += (target - scrollOffset) * 0.2f;
                view.postInvalidateOnAnimation();
            }
        }
        canvas.save();
        canvas.clipRect(bounds);
        float left = textBounds.left + padding;
        if (maxWidth > 0) {
            // Centres the narrower column. Example: width 1000, padding 20, maxWidth 600 adds 180
            // to left.
            left += Math.max(0, (textBounds.width() - padding * 2 - maxWidth) / 2f);
        }
        for (int i = 0; i < data.size(); i++) {
            WrappedText text = data.getText(i);
            float top = data.getTop(i) + scrollOffset;
            // Skips lines wholly outside the bounds; with a line count of 1 only the current line
            // (or the first, when there is none) is drawn.
            if (top > bounds.bottom || top + text.getHeight() < bounds.top || (lineCount == 1 && i != Math.max(0, current))) {
                continue;
            }
            boolean highlight = timed && i == current;
            // Untimed text has no current line, so all of it uses the highlight color.
            paint.setColor(highlight || !timed ? highlightColor : normalColor);
            if (highlight && scale != 1f) {
                canvas.save();
                // Scaling about the line's own centre makes it grow in place rather than drift.
                canvas.scale(scale, scale, textBounds.centerX(), top + text.getHeight() / 2f);
                text.drawText(canvas, left, top, paint);
                canvas.restore();
            } else {
                text.drawText(canvas, left, top, paint);
            }
        }
        canvas.restore();
        if (dragging && timed) {
            indicator.drawIndicator(canvas, bounds, scrollOffset, data);
        }
    }

    /** Only drags are taken: a tap is left to the view's click handling. */
    @Override
    public boolean onTouchEvent(LyricView view, MotionEvent event) {
        // Nothing is taken before the first layout, since the drag limits and line lookup need
        // tops and heights.
        if (!touchable || data == null || data.size() == 0 || !laidOut) {
            return false;
        }
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                // Returning false on down leaves taps to the view; a gesture becomes a drag only
                // after moving past the touch slop.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    // lastY is reset here so the distance covered before the slop was passed does
                    // not jump the lines.
                    lastY = y;
                    if (view.getParent() != null) {
                        // Keeps a scrolling parent from taking over the gesture during the drag.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    float min = (timed ? textBounds.centerY() : textBounds.bottom) - data.getHeight();
                    float max = timed ? textBounds.centerY() : textBounds.top;
                    // Clamped between min and max. Timed: some part of the lines stays at the
                    // centre. Untimed: the range runs from the top until the last row reaches the
                    // bottom. When min exceeds max, the lines are short and the offset is held at
                    // max.
                    setScrollOffset(Math.max(Math.min(min, max), Math.min(max, scrollOffset + y - lastY)));
                    lastY = y;
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // The line under the centre, or the nearest one, since exact is false.
                LyricLine line = data.findLine(textBounds.centerY() - scrollOffset, false);
                // Cancel ends the drag without seeking; only a real release seeks, and only to a
                // line with a time of 0 or more.
                if (timed && line != null && line.getTime() >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    view.seekTo(line.getTime());
                }
                view.invalidate();
                return true;
            default:
                return dragging;
        }
    }

    @Override
    public void setCurrentTime(long time) {
        this.time = time;
        if (data != null && laidOut) {
            int index = timed ? data.findIndex(time) : -1;
            // An untimed auto-scrolling lyric redraws on every time update so its progress-based
            // offset keeps moving.
            if (index != current || (!timed && view != null && view.isAutoScroll())) {
                current = index;
                invalidate();
            }
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * The layout itself waits for the next draw, so several setters in a row cost one layout.
     */
    private void relayout() {
        laidOut = false;
        invalidate();
    }

    @Override
    public boolean hasLyrics() {
        return data != null && data.size() > 0;
    }

    @Override
    public LyricData getLyricData() {
        return data;
    }

    @Override
    public void clearLyric() {
        data = null;
        current = -1;
        invalidate();
    }

    @Override
    public void attachView(LyricView view) {
        this.view = view;
        indicator.loadResources(view.getContext());
        relayout();
    }

    @Override
    public void detachView(LyricView view) {
        // Ignores a detach from a view other than the attached one.
        if (this.view == view) {
            this.view = null;
        }
    }

    @Override
    public void setLayoutBounds(int left, int top, int right, int bottom, int maxWidth, int padding) {
        bounds.set(left, top, right, bottom);
        this.maxWidth = maxWidth;
        this.padding = padding;
        relayout();
    }

    @Override
    public void setPadding(int padding) {
        this.padding = padding;
        relayout();
    }

    @Override
    public void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    @Override
    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    @Override
    public void setTimeColor(int color) {
        indicator.setIndicatorColor(color);
    }

    /** Only the current line is drawn when count is 1; any other count draws all lines that fit. */
    @Override
    public void setLineCount(int count) {
        lineCount = count;
        relayout();
    }

    /** The text size in pixels. */
    @Override
    public void setLineHeight(int height) {
        paint.setTextSize(height);
        indicator.setIndicatorTextSize(height * 0.7f);
        relayout();
    }

    /** The gap between two lyric lines. */
    @Override
    public void setRowHeight(int height) {
        lineGap = height;
        relayout();
    }

    /** The extra space between the wrapped rows of one lyric line. */
    @Override
    public void setLineSpace(float space) {
        lineSpace = space;
        relayout();
    }

    /** How much larger the highlighted line is drawn. */
    @Override
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        indicator.setIndicatorAlignment(alignment);
        relayout();
    }

    /** Whether the further rows of a line with a translation are shown. */
    @Override
    public void setShowTranslation(boolean show) {
        showTranslation = show;
        relayout();
    }

    @Override
    public void setScrollOffset(float offset) {
        scrollOffset = offset;
        invalidate();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        relayout();
    }

    @Override
    public void setDrawShadow(boolean shadow) {
        if (shadow) {
            paint.setShadowLayer(4f, 0f, 1f, 0x99000000);
        } else {
            paint.clearShadowLayer();
        }
        invalidate();
    }

    @Override
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        relayout();
    }
}
