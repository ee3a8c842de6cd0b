package image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Small checks and setters around image loading into views.
 */
public class ImageUtil {

    protected ImageUtil() {
    }

    /**
     * Whether the context belongs to an activity that is finishing or destroyed (Glide refuses
     * loads for those). Other contexts count as alive.
     */
    public static boolean isDestroyed(Context context) {
        Activity activity = findActivity(context);
        return activity != null && (activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * Shows the drawable in the view, first cancelling any Glide load still pending for it, so a
     * late load cannot replace the drawable.
     */
    public static void setDrawable(ImageView imageView, Drawable drawable) {
        if (!isDestroyed(imageView.getContext())) {
            Glide.with(imageView).clear(imageView);
        }
        imageView.setImageDrawable(drawable);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
