package app.image;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a previewed picture whole: the view keeps the picture's shape at its width.
 */
public class PreviewImageTarget extends BitmapImageViewTarget {

    public PreviewImageTarget(ImageView view) {
        super(view);
        view.setAdjustViewBounds(true);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
