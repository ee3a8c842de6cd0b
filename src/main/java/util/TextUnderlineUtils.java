package util;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * Underlined text views (prices, links).
 */
public class TextUnderlineUtils {

    private TextUnderlineUtils() {
    }

    /** Underlines the view's text, or takes the underline off. */
    public static void setUnderline(TextView textView, boolean underline) {
        int flags = textView.getPaintFlags();
        textView.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Underlines the text and makes the view clickable, like a link (or undoes both). */
    public static void setUnderlineClickable(TextView textView, boolean clickable) {
        setUnderline(textView, clickable);
        textView.setClickable(clickable);
    }
}
