/*
 * Contract for an object that lays out and draws lyrics for a LyricView. Callers attach and detach
 * views, set colours, bounds, spacing, scale, typeface and alignment, feed in the playback time
 * and scroll offset, and pass touch events through it. hasLyrics, getLyricData and clearLyric
 * expose and reset the loaded lyric data.
 */
package app.lyric;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import lyricdata.LyricData;

public interface LyricRenderer {
    void setHighlightColor(int color);

    void setNormalColor(int color);

    void setLayoutBounds(int left, int top, int right, int bottom, int maxWidth, int padding);

    void setTimeColor(int color);

    void draw(Canvas canvas);

    void setLineCount(int count);

    void attachView(LyricView view);

    boolean onTouchEvent(LyricView view, MotionEvent event);

    boolean hasLyrics();

    void setCurrentTime(long time);

    void setLineHeight(int height);

    void setScale(float scale);

    void setAlignment(int alignment);

    void setShowTranslation(boolean show);

    void setPadding(int padding);

    LyricData getLyricData();

    void clearLyric();

    void setScrollOffset(float offset);

    void setRowHeight(int height);

    void setTypeface(Typeface typeface);

    void setDrawShadow(boolean shadow);

    void setTouchable(boolean touchable);

    void setLineSpace(float space);

    void detachView(LyricView view);
}
