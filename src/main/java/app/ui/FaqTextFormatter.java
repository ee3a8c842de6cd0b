/*
 * Turns a FaqItem's answer resources into displayable text, filling format placeholders with the
 * item's bold strings and then bolding and coloring every occurrence of those strings. The
 * highlight color is picked from the skin that is current when the text is formatted.
 */
package app.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import app.theme.ThemeManager;

public abstract class FaqTextFormatter {
    private static CharSequence applyBoldHighlight(String sourceText, String[] keywords) {
        // One fixed color is used for light skins and another for all other skins; text already
        // formatted keeps its color if the skin changes later.
        int foregroundColor = ThemeManager.getInstance().getCurrentSkin().isLightTheme() ? -16777216 : -1;
        SpannableString spannableString = new SpannableString(sourceText);
        for (String keyword : keywords) {
            // Empty keywords are skipped because indexOf of an empty string returns the search
            // start again, which would make the loop below run forever.
            if (!TextUtils.isEmpty(keyword)) {
                int start = sourceText.indexOf(keyword);
                while (start >= 0) {
                    int endPosition = start + keyword.length();
                    spannableString.setSpan(new StyleSpan(1), start, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(foregroundColor), start, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching again from the end of the match moves forward past each hit. For
                    // "Tap Scan, then Scan" and keyword "Scan", the spans cover 4 to 8 and then 15
                    // to 19.
                    start = sourceText.indexOf(keyword, endPosition);
                }
            }
        }
        return spannableString;
    }

    private static CharSequence resolveText(Context context, int textRes, int[] boldRes) {
        if (boldRes != null && boldRes.length != 0) {
            String[] formatStrings = new String[boldRes.length];
            for (int i = 0; i < boldRes.length; i++) {
                formatStrings[i] = context.getString(boldRes[i]);
            }
            // The bold strings are passed as the format arguments. For example, "Tap %1$s then
            // %2$s" with "Settings" and "Scan" becomes "Tap Settings then Scan", with spans 4 to
            // 12 and 18 to 22.
            return applyBoldHighlight(context.getString(textRes, formatStrings), formatStrings);
        }
        return context.getString(textRes);
    }

    public static CharSequence getAnswerText(Context context, FaqItem faqItem) {
        return resolveText(context, faqItem.getAnswerRes(), faqItem.getBoldRes());
    }

    public static CharSequence getSecondAnswerText(Context context, FaqItem faqItem) {
        // The second answer reuses the item's bold strings as its own format arguments and
        // highlights.
        return (faqItem.getSecondAnswerRes() == 0) ? null : resolveText(context, faqItem.getSecondAnswerRes(), faqItem.getBoldRes());
    }
}
