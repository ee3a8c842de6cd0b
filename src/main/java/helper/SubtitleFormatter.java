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
        String lower = text.toLowerCase(Locale.ENGLISH);
        String key = keyword.toLowerCase(Locale.ENGLISH);
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** Opens the player on this one video (a file just written, e.g. a cut). */
    public static void playVideo(Activity activity, MediaItem item) {
        VideoPlayOpener.doVideoItemClicked(activity, Collections.singletonList(item), item);
    }
}
