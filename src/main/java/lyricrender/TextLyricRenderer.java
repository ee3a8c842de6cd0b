package lyricrender;

import java.util.ArrayList;
import java.util.List;

import lyricdata.LyricData;
import lyricdata.LyricLine;

/**
 * Shows a message (no lyric, no timing) in a LyricView in place of a lyric, drawn like an untimed
 * lyric; centered puts it in the middle of the view.
 */
public class TextLyricRenderer extends LineLyricRenderer {
    private boolean centered;

    public TextLyricRenderer(String text) {
        super(new LyricData(lines(text)));
    }

    private static List<LyricLine> lines(String text) {
        List<LyricLine> lines = new ArrayList<>(1);
        lines.add(new LyricLine(-1L, text));
        return lines;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        setAlignment(1);
    }

    @Override
    public void setAlignment(int alignment) {
        super.setAlignment(centered ? 1 : alignment);
    }

    @Override
    protected float targetOffset() {
        return centered ? textBounds.centerY() - data.getHeight() / 2f : super.targetOffset();
    }

    /** A message is not a lyric. */
    @Override
    public boolean hasLyrics() {
        return false;
    }
}
