package lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import app.lyric2.LyricResult;
import lyricdata.LyricLine;

/**
 * Turns a parsed lyric back into .lrc text for editing: each row after its [mm:ss.xx] tag (rows
 * without a time, as in an untimed lyric, have none), the tags in tagColor.
 */
public class LyricFormatter {

    public static CharSequence format(LyricResult lyric, int tagColor) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (lyric.getLyrics() == null) {
            return text;
        }
        for (Object item : lyric.getLyrics()) {
            LyricLine line = (LyricLine) item;
            long t = line.getTime();
            for (String row : String.valueOf(line.getText()).split("\n")) {
                if (t >= 0) {
                    int start = text.length();
                    text.append(String.format(Locale.US, "[%02d:%02d.%02d]", t / 60000, t / 1000 % 60, t / 10 % 100));
                    text.setSpan(new ForegroundColorSpan(tagColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                text.append(row).append('\n');
            }
        }
        return text;
    }
}
