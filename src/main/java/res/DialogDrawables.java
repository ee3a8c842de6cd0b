package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables (vectors included) of the app's resources; a new, mutable copy each time so a
 * caller may tint it.
 */
public class DialogDrawables {

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }
}
