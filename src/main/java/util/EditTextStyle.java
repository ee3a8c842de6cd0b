package util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

/**
 * Input fields: length limit, trimmed text and skin colours.
 */
public class EditTextStyle {

    /**
     * Limits the input to maxLength characters (other filters stay).
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filters);
    }

    /**
     * The field's text, trimmed when trim is set; "" for none.
     */
    public static String getText(EditText editText, boolean trim) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        String text = editText.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Text in textColor, hint in a faded textColor, underline and cursor in accentColor.
     */
    public static void setColors(EditText editText, int textColor, int accentColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 0x80));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(accentColor));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(accentColor, 0x66));
        if (Build.VERSION.SDK_INT >= 29) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor.mutate().setTint(accentColor);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }
}
