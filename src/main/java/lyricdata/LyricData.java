package lyricdata;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import app.lyric.WrappedText;

/**
 * The lines of a loaded lyric, laid out for drawing: each line wrapped to the width and given its
 * top. Lines are found by playback time or by their vertical position.
 */
public class LyricData {
    private final List<LyricLine> lines;
    private final List<WrappedText> texts = new ArrayList<>();
    private int[] tops = new int[0];
    private int height;

    public LyricData(List<LyricLine> lines) {
        this.lines = lines == null ? new ArrayList<>() : lines;
    }

    /**
     * Wraps every line to width with the paint. rowSpace falls between the rows of one line and
     * lineGap between lines. Without translation only the first row of a merged line is kept.
     */
    public void layout(TextPaint paint, int width, int rowHeight, int rowSpace, int lineGap, int alignment,
                       boolean translation) {
        texts.clear();
        tops = new int[lines.size()];
        int y = 0;
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i).getText();
            if (!translation && text.indexOf('\n') > 0) {
                text = text.substring(0, text.indexOf('\n'));
            }
            WrappedText wrapped = new WrappedText(paint, Math.max(1, width), rowHeight, rowSpace, alignment);
            wrapped.setText(text);
            texts.add(wrapped);
            tops[i] = y;
            y += wrapped.getHeight() + lineGap;
        }
        height = Math.max(0, y - lineGap);
    }

    public int size() {
        return lines.size();
    }

    public LyricLine getLine(int index) {
        return lines.get(index);
    }

    public WrappedText getText(int index) {
        return texts.get(index);
    }

    public int getTop(int index) {
        return tops[index];
    }

    /** Height of all laid out lines. */
    public int getHeight() {
        return height;
    }

    /** True when some line has a time after 0, so the lyric can follow playback. */
    public boolean isTimed() {
        for (LyricLine line : lines) {
            if (line.getTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /** The last line that starts at or before time, -1 when time is before the first line. */
    public int findIndex(long time) {
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).getTime() <= time; i++) {
            index = i;
        }
        return index;
    }

    /**
     * The line laid out at y (layout coordinates). Exact gives -1 when y falls between or outside
     * the lines; otherwise the nearest line is given. -1 when there is no line or no layout.
     */
    public int findIndex(float y, boolean exact) {
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < texts.size(); i++) {
            int bottom = tops[i] + texts.get(i).getHeight();
            if (y >= tops[i] && y <= bottom) {
                return i;
            }
            float distance = Math.min(Math.abs(y - tops[i]), Math.abs(y - bottom));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return exact ? -1 : best;
    }

    public LyricLine findLine(float y, boolean exact) {
        int index = findIndex(y, exact);
        return index < 0 ? null : lines.get(index);
    }
}
