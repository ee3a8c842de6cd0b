/*
 * Contract for a decoration drawn over a lyric view. TimeIndicator implements it by loading
 * resources, shrinking the lyric area through adjustRect and drawing a marker for the line at the
 * view's vertical centre.
 */
package app.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import lyricdata.LyricData;

public interface LyricIndicator {
    void setTheme(int theme);

    void setIndicatorAlignment(int alignment);

    void drawIndicator(Canvas canvas, Rect bounds, float scrollOffset, LyricData data);

    void setIndicatorColor(int color);

    void adjustRect(Rect bounds);

    void setIndicatorTextSize(float size);

    void loadResources(Context context);

    void drawOverlay(Canvas canvas, Rect bounds, float scrollOffset, LyricData data);
}
