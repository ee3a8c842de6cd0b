package app.theme;

import android.view.View;
import android.widget.EditText;

import skin.SkinAttributes;
import skin.SkinAwareItem;

import util.EditTextStyle;

/**
 * Skin appliers for edit texts. Screens hand them to ThemeManager.setSkinTag with the key
 * "TAG_DIALOG_EDIT_TEXT".
 */
public final class EditTextStyles {

    /**
     * An edit text on a skinned dialog: text in the skin's text colour, underline, cursor and
     * selection in the theme colour.
     */
    public static final SkinAwareItem DIALOG = new SkinAwareItem() {
        @Override
        public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
            if (!"TAG_DIALOG_EDIT_TEXT".equals(tag) || !(view instanceof EditText)) {
                return false;
            }
            EditTextStyle.setColors((EditText) view, attributes.getTextColor(), attributes.getThemeColor());
            return true;
        }
    };

    private EditTextStyles() {
    }
}
