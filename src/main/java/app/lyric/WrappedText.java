/*
 * Holds one text broken into lines that fit a fixed width and draws them stacked from a top y.
 * Height and line count reflect only the last setText call. Alignment 0 is left, 1 centred and any
 * other value right-aligned within the width.
 */
package app.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import lyric.LrcUtils;

import util.DensityUtils;

public class WrappedText {
    private final int alignment;
    private final int lineHeight;
    private final int lineSpacing;
    private final TextPaint paint;
    private int totalHeight;
    private final int width;
    private final List<String> lines = new ArrayList<>(1);

    public WrappedText(TextPaint paint, int width, int lineHeight, int lineSpacing, int alignment) {
        this.paint = paint;
        this.width = width;
        this.lineSpacing = lineSpacing;
        this.alignment = alignment;
        this.lineHeight = lineHeight;
    }

    public void setText(String text) {
        this.lines.clear();
        // The list is cleared first, and LrcUtils.breakText fills it with the wrapped lines for
        // this width.
        LrcUtils.breakText(this.paint, text, this.width, this.lines, true);
        int size = this.lines.size();
        // Example: line height 40, spacing 10 and 3 lines give 40×3 + 2×10 = 140.
        this.totalHeight = (this.lineHeight * size) + ((size - 1) * this.lineSpacing);
    }

    public void drawText(Canvas canvas, float x, float y, Paint paint) {
        // A null paint falls back to the paint used for line breaking.
        if (paint == null) {
            paint = this.paint;
        }
        // The first baseline is centred in the first line's row, which starts at y.
        float y2 = DensityUtils.getBaseline(paint, this.lineHeight / 2.0f + y);
        for (String line : this.lines) {
            float offset = 0.0f;
            if (this.alignment != 0) {
                float width = paint.measureText(line);
                // Centred example: width 300 and a 200px line give offset 50.
                offset = this.alignment == 1 ? (this.width - width) / 2.0f : this.width - width;
            }
            canvas.drawText(line, offset + x, y2, paint);
            y2 += this.lineHeight + this.lineSpacing;
        }
    }

    public int getHeight() {
        return this.totalHeight;
    }

    public int getLineCount() {
        return this.lines.size();
    }
}
