package thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.mediaplayer.entity.MediaItem;

import db.TaskExecutor;
import image.ImageLoader;

/**
 * Video thumbnails. load(ImageView, ThumbnailRequest) shows a video's first frame through Glide.
 * An instance builds a strip of frames taken evenly across a video, as wide and high as a view
 * (the cut screen's range bar), and hands it to its listener on the main thread.
 */
public class ThumbnailLoader {

    public interface ThumbnailLoaderListener {
        /** mode 0: the frame strip of the video. */
        void onThumbnailLoaded(int mode, MediaItem item, Bitmap bitmap);
    }

    private ThumbnailLoaderListener listener;
    private volatile boolean released;

    public static void load(ImageView view, ThumbnailRequest request) {
        if (ImageLoader.isDestroyed(view.getContext())) {
            return;
        }
        int error = request.fallback != 0 ? request.fallback : request.placeholder;
        Glide.with(view).load(request.path).apply(request.options)
                .placeholder(request.placeholder).error(error).fallback(error).into(view);
    }

    public void setListener(ThumbnailLoaderListener listener) {
        this.listener = listener;
    }

    /** Builds the strip once the view has its size. */
    public void load(View view, MediaItem item) {
        view.post(() -> {
            final int width = view.getWidth();
            final int height = view.getHeight();
            if (width <= 0 || height <= 0 || item.getPath() == null) {
                return;
            }
            TaskExecutor.getExecutor().execute(() -> {
                final Bitmap strip = buildStrip(item.getPath(), width, height);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!released && strip != null && listener != null) {
                        listener.onThumbnailLoaded(0, item, strip);
                    }
                });
            });
        });
    }

    /** Square-ish cells of height height, each a frame at an even share of the duration. */
    private Bitmap buildStrip(String path, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
            int count = Math.max(1, (width + height - 1) / height);
            Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(strip);
            for (int i = 0; i < count && !released; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    int side = Math.min(frame.getWidth(), frame.getHeight());
                    int left = (frame.getWidth() - side) / 2;
                    int top = (frame.getHeight() - side) / 2;
                    canvas.drawBitmap(frame, new Rect(left, top, left + side, top + side),
                            new Rect(i * height, 0, (i + 1) * height, height), null);
                    frame.recycle();
                }
            }
            return strip;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    /** The screen goes away: a strip still being built is dropped. */
    public void release() {
        released = true;
        listener = null;
    }
}
