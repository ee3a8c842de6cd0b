/*
 * Draws the seek marker over a scrolling lyric view: a play icon, the time of the lyric line at
 * the view's vertical centre, and a faint guide line. Alignment 0 puts the icon at the right with
 * the time to its left, 2 puts icon then time at the left, and any other value puts the time left
 * and the icon right. adjustRect takes the marker's width out of the lyric area, and that width is
 * cached until alignment or text size changes. drawIndicator draws nothing until loadResources has
 * created the icon.
 */
package app.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lb.library.ActivityTracker;

import free.mediaplayer.mp3.audio.music.R;

import lyricdata.LyricData;
import lyricdata.LyricLine;

import util.DateUtil;
import util.DensityUtils;

public class TimeIndicator implements LyricIndicator {
    private int alignment;
    /**
     * -1 marks the width as not yet measured.
     */
    private int cachedWidth = -1;
    private final Paint textPaint = new TextPaint(1);
    private Drawable icon;
    private float iconSpacing;
    private int padding;

    public TimeIndicator() {
        this.textPaint.setStrokeWidth(1.0f);
    }

    /**
     * Width is padding plus the text width of a formatted zero time, plus icon width and spacing
     * unless alignment is 1. Example: padding 48, text 60, icon 54 and spacing 24 give 186, or 108
     * with alignment 1.
     */
    private int getIndicatorWidth() {
        if (this.cachedWidth == -1) {
            // Returns 0 without caching, so the width is measured on a later call once the
            // application exists.
            if (ActivityTracker.getInstance().getApplication() == null) {
                return 0;
            }
            this.cachedWidth = (int) (this.padding + this.textPaint.measureText(DateUtil.formatTime(0L)));
            if (this.alignment != 1) {
                Drawable drawable = this.icon;
                if (drawable != null) {
                    this.cachedWidth += (int) (drawable.getBounds().width() + this.iconSpacing);
                }
            }
        }
        return this.cachedWidth;
    }

    @Override 
    public void setTheme(int mode) {
    }

    @Override 
    public void setIndicatorAlignment(int alignment) {
        this.alignment = alignment;
        this.cachedWidth = -1;
    }

    @Override 
    public void drawIndicator(Canvas canvas, Rect bounds, float offset, LyricData data) {
        String timeStr;
        // Subtracting the scroll offset turns the view's centre into a position in the lyric
        // content, so the line under the centre is found.
        LyricLine line = data.findLine(bounds.centerY() - offset, false);
        if (this.icon != null && line != null) {
            // A line with a negative time gets an empty label, so only the icon and the guide line
            // show.
            if (line.getTime() >= 0) {
                timeStr = DateUtil.formatTime(line.getTime());
            } else {
                timeStr = "";
            }
            float timeWidth = this.textPaint.measureText(timeStr);
            Rect iconBounds = this.icon.getBounds();
            float x = 0.0f;
            float startX = 0.0f;
            float endX = 0.0f;
            // Example for alignment 0: right 1080, icon 54 and padding 48 put the icon at 978;
            // time width 60 and spacing 24 put the text at 894, and the guide runs from left plus
            // 48 to 870.
            if (this.alignment == 0) {
                iconBounds.offsetTo((bounds.right - iconBounds.width()) - this.padding, bounds.centerY() - (iconBounds.height() / 2));
                x = (iconBounds.left - timeWidth) - this.iconSpacing;
                startX = bounds.left + this.padding;
                endX = x - this.iconSpacing;
            } else if (this.alignment == 2) {
                iconBounds.offsetTo(bounds.left + this.padding, bounds.centerY() - (iconBounds.height() / 2));
                x = iconBounds.right + this.iconSpacing;
                startX = x + timeWidth + this.iconSpacing;
                endX = bounds.right - this.padding;
            } else {
                iconBounds.offsetTo((bounds.right - iconBounds.width()) - this.padding, bounds.centerY() - (iconBounds.height() / 2));
                x = bounds.left + this.padding;
                startX = (bounds.left + this.padding) + timeWidth + this.iconSpacing;
                endX = iconBounds.left - this.iconSpacing;
            }
            // The moved rectangle is applied back to the icon before drawing.
            this.icon.setBounds(iconBounds);
            // 204 of 255 draws the icon and time at 80% opacity.
            this.icon.setAlpha(204);
            this.icon.draw(canvas);
            float y = bounds.centerY();
            this.textPaint.setAlpha(204);
            canvas.drawText(timeStr, x, DensityUtils.getBaseline(this.textPaint, y), this.textPaint);
            // The same paint then draws the guide at 20% opacity, using the 1px stroke set in the
            // constructor.
            this.textPaint.setAlpha(51);
            canvas.drawLine(startX, y, endX, y, this.textPaint);
        }
    }

    @Override 
    public void setIndicatorColor(int color) {
        this.textPaint.setColor(color);
        Drawable drawable = this.icon;
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
        }
    }

    @Override 
    public void adjustRect(Rect bounds) {
        // Mirrors drawIndicator: space is cut from the side where the marker sits, or from both
        // sides by half of it for other alignments.
        if (this.alignment == 0) {
            bounds.right -= getIndicatorWidth();
        } else if (this.alignment == 2) {
            bounds.left += getIndicatorWidth();
        } else {
            bounds.inset(getIndicatorWidth() / 2, 0);
        }
    }

    @Override 
    public void setIndicatorTextSize(float size) {
        this.textPaint.setTextSize(size);
        // The measured width depends on text size, so it is recomputed on the next use.
        this.cachedWidth = -1;
    }

    @Override 
    public void loadResources(Context context) {
        // The icon is created once as an 18dp square and tinted with the paint's current colour,
        // so a colour set before loading still applies.
        if (this.icon == null) {
            this.icon = AppCompatResources.getDrawable(context, R.drawable.vector_lyric_play);
            int size = DensityUtils.dp2px(context, 18.0f);
            this.icon.setBounds(0, 0, size, size);
            DrawableCompat.setTint(this.icon, this.textPaint.getColor());
        }
        // Zero spacing means these sizes were never loaded; padding becomes 16dp and the icon
        // spacing 8dp.
        if (this.iconSpacing == 0.0f) {
            this.padding = DensityUtils.dp2px(context, 16.0f);
            this.iconSpacing = DensityUtils.dp2px(context, 8.0f);
        }
    }

    @Override 
    public void drawOverlay(Canvas canvas, Rect bounds, float offset, LyricData data) {
    }
}
