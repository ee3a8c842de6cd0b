package helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import android.app.Activity;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.reflect.VideoPlayOpener;

import java.util.Collections;
import java.util.Locale;

/** Text shaping for titles and subtitle lines. */
public class SubtitleFormatter {

    /** text with each case-insensitive match of keyword in color; plain when keyword is empty. */
    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        if (text == null || keyword == null || keyword.isEmpty()) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        int len = keyword.length();
        for (int i = 0; i + len <= text.length(); i++) {
            if (text.regionMatches(true, i, keyword, 0, len)) {
                span.setSpan(new ForegroundColorSpan(color), i, i + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += len - 1;
            }
        }
        return span;
    }

    /** Opens the player on this one video (a file just written, e.g. a cut). */
    public static void playVideo(Activity activity, MediaItem item) {
        VideoPlayOpener.doVideoItemClicked(activity, Collections.singletonList(item), item);
    }
}
