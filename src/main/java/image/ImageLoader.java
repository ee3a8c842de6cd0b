package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.service.MusicPlayService;

import java.io.File;
import java.io.InputStream;

import app.image.DefaultCovers;

/**
 * Decodes images for the app and loads covers into views with Glide. A song's cover is the
 * user's own cover file, else the cover path the library keeps, else the picture embedded in the
 * audio file; a set's cover is its own cover file, else its cover path. Until a cover is loaded,
 * and when there is none, the view shows a placeholder: a resource, or the one of a cover kind
 * (see DefaultCovers).
 */
public class ImageLoader extends ImageUtil {
    private static boolean registered;

    /** The Glide model of a song's cover, or null when the song has no file. */
    public static Object getArtworkModel(Music music) {
        File own = ArtworkRequest.ofMusic(music).getArtworkFile(AppManager.getInstance().getContext());
        if (own.exists()) {
            return own;
        }
        if (music.getCoverPath() != null && !music.getCoverPath().isEmpty()) {
            return music.getCoverPath();
        }
        String path = MusicPlayService.getPath(music);
        return path == null ? null : new EmbeddedArt(path);
    }

    /** The Glide model of a set's cover, or null when it has none. */
    public static Object getSetModel(MusicSet set) {
        File own = ArtworkRequest.ofSet(set).getArtworkFile(AppManager.getInstance().getContext());
        return own.exists() ? own : set.getCoverPath();
    }

    /**
     * What Glide's caches know a cover model by besides the model: a cover file also by its
     * change time, so a cover chosen again is loaded anew rather than served from a cache.
     */
    public static Key signature(Object model) {
        return new ObjectKey(model instanceof File ? ((File) model).lastModified() : 0L);
    }

    /** Teaches Glide (once) to read the pictures embedded in audio files. */
    protected static void registerEmbeddedArt(Context context) {
        if (!registered) {
            registered = true;
            Glide.get(context).getRegistry().prepend(EmbeddedArt.class, InputStream.class, new EmbeddedArt.Factory());
        }
    }

    /** Loads the model into the view, centre-cropped, showing placeholderRes meanwhile and on failure. */
    public static void load(ImageView view, Object model, int placeholderRes) {
        if (isDestroyed(view.getContext())) {
            return;
        }
        registerEmbeddedArt(view.getContext());
        Glide.with(view).load(model).signature(signature(model)).centerCrop().placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /** A song's cover, with the placeholder of a cover kind. */
    public static void loadMusicArtwork(ImageView view, Music music, int kind) {
        load(view, getArtworkModel(music), DefaultCovers.getDefaultCover(kind));
    }

    public static void loadAlbumArt(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    public static void loadMusicImage(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    public static void loadMusicCover(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    public static void loadMusicCover(ImageView view, Music music) {
        loadMusicArtwork(view, music, 0);
    }

    public static void displayMusicCover(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    public static void loadCover(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    public static void loadArtwork(ImageView view, Music music, int kind) {
        loadMusicArtwork(view, music, kind);
    }

    /** A song's cover with a placeholder resource. */
    public static void loadAlbum(ImageView view, Music music, int placeholderRes) {
        load(view, getArtworkModel(music), placeholderRes);
    }

    /** A song's cover, blurred, as a backdrop (the lock screen). */
    public static void loadBlurredAlbum(ImageView view, Music music, int placeholderRes) {
        if (!isDestroyed(view.getContext())) {
            registerEmbeddedArt(view.getContext());
            Object model = getArtworkModel(music);
            Glide.with(view).load(model).signature(signature(model)).transform(new CenterCrop(), new BlurTransformation())
                    .placeholder(placeholderRes).error(placeholderRes).into(view);
        }
    }

    /** A set's cover, with the placeholder of a cover kind. */
    public static void loadSetCover(ImageView view, MusicSet set, int kind) {
        load(view, getSetModel(set), DefaultCovers.getDefaultCover(kind));
    }

    public static void loadCover(ImageView view, MusicSet set, int kind) {
        loadSetCover(view, set, kind);
    }

    public static void load(ImageView view, MusicSet set, int kind) {
        loadSetCover(view, set, kind);
    }

    /** A set's cover with a placeholder resource. */
    public static void loadMusicSetCover(ImageView view, MusicSet set, int placeholderRes) {
        load(view, getSetModel(set), placeholderRes);
    }

    public static void loadAlbum(ImageView view, MusicSet set, int placeholderRes) {
        loadMusicSetCover(view, set, placeholderRes);
    }

    public static void loadMusicSetArtwork(ImageView view, MusicSet set, int placeholderRes) {
        loadMusicSetCover(view, set, placeholderRes);
    }

    /** Shows a resource, cancelling a pending load of the view. */
    public static void setResource(ImageView view, int res) {
        setDrawable(view, view.getContext().getDrawable(res));
    }

    public static void setImage(ImageView view, int res) {
        setResource(view, res);
    }

    public static void load(ImageView view, int res) {
        setResource(view, res);
    }

    /** Shows the placeholder of a cover kind. */
    public static void setPlaceholder(ImageView view, int kind) {
        setResource(view, DefaultCovers.getDefaultCover(kind));
    }

    /** A picture file (or url), its corners rounded by cornerPx, errorRes when it cannot load. */
    public static void load(ImageView view, String path, int cornerPx, int errorRes) {
        if (!isDestroyed(view.getContext())) {
            Glide.with(view).load(path).apply(RequestOptions.bitmapTransform(new RoundedCorners(Math.max(1, cornerPx))))
                    .placeholder(errorRes).error(errorRes).into(view);
        }
    }

    /** A picture file (or url), errorRes when it cannot load. */
    public static void loadImage(ImageView view, String path, int errorRes) {
        load(view, path, errorRes);
    }

    /**
     * Decodes the request's image no larger than needed for its size, then applies its
     * transformation. Returns null when it cannot be read. listener is not used when sync is set.
     */
    public static Bitmap load(Context context, ImageRequest request, Object listener, boolean sync) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, request, options);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = request.config;
        options.inSampleSize = 1;
        if (request.width > 0 && request.height > 0) {
            while (options.outWidth / (options.inSampleSize * 2) >= request.width
                    && options.outHeight / (options.inSampleSize * 2) >= request.height) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = decode(context, request, options);
        if (bitmap != null && request.transformation != null) {
            bitmap = request.transformation.transform(bitmap, request);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, ImageRequest request, BitmapFactory.Options options) throws Exception {
        if ("assets".equals(request.scheme)) {
            try (InputStream in = context.getAssets().open(request.path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }
        return BitmapFactory.decodeFile(request.path, options);
    }

    /** Cancels the image load still pending for view (a page or row being let go). */
    public void cancel(android.view.View view) {
        Glide.with(view).clear(view);
    }
}
