package style;

import android.graphics.Color;
import android.widget.TextView;

import skin.SkinAttributes;

import util.DensityUtils;
import util.DrawableUtils;

/**
 * How the buttons of an alert dialog follow the current skin: the positive button is filled with
 * the theme colour, the negative one is plain text in the extra text colour. Both are rounded
 * (100dp, a pill) and show the accent colour when pressed.
 */
public class DialogButtonStyle {

    /**
     * Either button may be null when the dialog has none.
     */
    public void apply(TextView positive, TextView negative, SkinAttributes attributes) {
        if (positive != null) {
            float radius = DensityUtils.dpToPx(positive.getContext(), 100);
            positive.setTextColor(Color.WHITE);
            positive.setBackground(DrawableUtils.createRoundRipple(attributes.getThemeColor(), attributes.getAccentColor(), radius));
        }
        if (negative != null) {
            float radius = DensityUtils.dpToPx(negative.getContext(), 100);
            negative.setTextColor(attributes.getExtraTextColor());
            negative.setBackground(DrawableUtils.createRoundRipple(Color.TRANSPARENT, attributes.getAccentColor(), radius));
        }
    }
}
