package background;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Shows a skin's background picture in an image view (the lock screen's backdrop). */
public class BackgroundLoader {
    public static void load(ImageView view, Drawable background) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageDrawable(background);
    }
}
