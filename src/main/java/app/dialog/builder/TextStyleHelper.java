package app.dialog.builder;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text style of a list row: the title in the medium sans-serif face, title and subtitle on one
 * line each, cut at the end.
 */
public final class TextStyleHelper {
    private static final Typeface TITLE_FACE = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private TextStyleHelper() {
    }

    public static void applyTitleStyle(TextView title, TextView subtitle) {
        title.setTypeface(TITLE_FACE);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        if (subtitle != null) {
            subtitle.setSingleLine(true);
            subtitle.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
