package app.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import free.mediaplayer.mp3.audio.music.R;

/** Shows a loaded cover in an image view; when the song has none, the default music picture. */
public class CoverImageTarget extends DrawableImageViewTarget {
    public CoverImageTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        getView().setImageResource(R.drawable.vector_default_music);
    }
}
