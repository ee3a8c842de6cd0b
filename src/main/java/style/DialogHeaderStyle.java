package style;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import skin.SkinAttributes;

/**
 * How the header of an alert dialog (its icon and title) follows the current skin.
 */
public class DialogHeaderStyle {

    /**
     * The title takes the skin's title colour and the icon the theme colour. Either view may be
     * null when the dialog has none.
     */
    public void apply(TextView title, ImageView icon, SkinAttributes attributes) {
        if (title != null) {
            title.setTextColor(attributes.getTitleColor());
        }
        if (icon != null) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(attributes.getThemeColor()));
        }
    }
}
