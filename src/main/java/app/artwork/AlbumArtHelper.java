package app.artwork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;

import albumart.AlbumArtResult;
import image.EmbeddedArt;
import image.ImageLoader;

/**
 * ImageLoader under the name the skin and artwork screens use.
 */
public class AlbumArtHelper extends ImageLoader {
    private static boolean transcoderRegistered;

    /**
     * Loads a song's cover as an AlbumArtResult (bitmap and mean colour) into the target; the
     * target's onLoadFailed runs when the song has none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void load(Activity activity, Music music, Target<Object> target) {
        if (isDestroyed(activity)) {
            return;
        }
        registerEmbeddedArt(activity);
        if (!transcoderRegistered) {
            transcoderRegistered = true;
            Glide.get(activity).getRegistry().register(Bitmap.class, AlbumArtResult.class, new ResourceTranscoder<Bitmap, AlbumArtResult>() {
                @Override
                public Resource<AlbumArtResult> transcode(Resource<Bitmap> toTranscode, Options options) {
                    return new SimpleResource<>(new AlbumArtResult(toTranscode.get()));
                }
            });
        }
        Object model = getArtworkModel(music);
        Glide.with(activity).as((Class) AlbumArtResult.class).load(model).apply(RequestOptions.signatureOf(signature(model))).into((Target) target);
    }

    /** Whether the view's Glide load ended with a cover (not a placeholder or failure). */
    public static boolean hasCover(View view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        return request instanceof Request && ((Request) request).isComplete();
    }

    /**
     * The path or url of a song's cover; an embedded picture is first written to a cache file.
     * Null when the song has none.
     */
    public static String getAlbumArtUrl(Music music) {
        Object model = getArtworkModel(music);
        if (!(model instanceof EmbeddedArt)) {
            return model == null ? null : model.toString();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(AppManager.getInstance().getContext().getCacheDir(), "album_art_" + music.getMusicId());
        try (FileOutputStream out = new FileOutputStream(file)) {
            retriever.setDataSource(com.prisario.music.service.MusicPlayService.getPath(music));
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            out.write(picture);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    /**
     * Where a crop writes its result: kept (under the app's files, a new name each time: a
     * custom theme's picture) or a temporary file in the cache (an artwork before it is saved).
     */
    public static File getCacheFile(boolean keep) {
        Context context = AppManager.getInstance().getContext();
        File dir = keep ? new File(context.getFilesDir(), "crop") : context.getCacheDir();
        dir.mkdirs();
        return new File(dir, keep ? "crop_" + System.currentTimeMillis() + ".jpg" : "crop_temp.jpg");
    }

    /** The kept file a theme picture crop writes to. */
    public static File getCropCacheFile() {
        return getCacheFile(true);
    }

    /** A picture (resource, file or url), centre-cropped with rounded corners. */
    public static void loadCover(ImageView view, Object model, int cornerPx) {
        if (!isDestroyed(view.getContext())) {
            Glide.with(view).load(model).transform(new CenterCrop(), new RoundedCorners(Math.max(1, cornerPx))).into(view);
        }
    }

    /** A picture (resource, file or url), centre-cropped. */
    public static void loadAlbumArt(ImageView view, Object model) {
        load(view, model, 0);
    }

    /** Loads are refused while the screen is going away. */
    public static boolean isLoadBlocked(Context context) {
        return isDestroyed(context);
    }

    public static void loadDrawable(ImageView view, Drawable drawable) {
        setDrawable(view, drawable);
    }

    public static void loadResource(ImageView view, int res) {
        setResource(view, res);
    }

    public static void loadImagePath(ImageView view, String path, int errorRes) {
        loadImage(view, path, errorRes);
    }
}
