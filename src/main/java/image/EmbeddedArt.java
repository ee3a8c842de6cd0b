/*
 * Wraps an audio file path as a Glide model whose picture is the file's embedded art. Factory is
 * both the factory and the loader: build returns it, and buildLoadData keys each request by the
 * path and gives a Fetcher the model. The Fetcher reads the picture synchronously in loadData and
 * reports success or failure through Glide's callback.
 */
package image;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide model for the picture embedded in an audio file (its ID3/MP4 tag), read with
 * MediaMetadataRetriever on Glide's worker thread. ImageLoader registers the loader once.
 */
public class EmbeddedArt {
    /**
     * The path is the model's whole identity, so two models for one file are equal and share a
     * cache key.
     */
    final String path;

    public EmbeddedArt(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmbeddedArt && path.equals(((EmbeddedArt) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** Hands an EmbeddedArt to Glide as a stream of the tag's picture bytes. */
    static class Factory implements ModelLoaderFactory<EmbeddedArt, InputStream>, ModelLoader<EmbeddedArt, InputStream> {
        @NonNull
        @Override
        public ModelLoader<EmbeddedArt, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            // The loader keeps no state of its own, so the same object serves as the built loader.
            return this;
        }

        @Override
        public void teardown() {
        }

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull EmbeddedArt model, int width, int height, @NonNull Options options) {
            // The cache key is the path alone, so a file keeps its cached art while its path is
            // unchanged.
            return new LoadData<>(new ObjectKey(model.path), new Fetcher(model));
        }

        @Override
        public boolean handles(@NonNull EmbeddedArt model) {
            // Every model is accepted; a file without a picture shows up later as a load failure.
            return true;
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final EmbeddedArt model;

        Fetcher(EmbeddedArt model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // A fresh retriever serves each load and is released in finally whether reading
            // succeeds or fails.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.path);
                byte[] picture = retriever.getEmbeddedPicture();
                // A file with no picture tag is reported as FileNotFoundException, so the request
                // falls to its error handling.
                if (picture == null) {
                    callback.onLoadFailed(new FileNotFoundException("no embedded picture: " + model.path));
                } else {
                    callback.onDataReady(new ByteArrayInputStream(picture));
                }
            } catch (Exception e) {
                // Unreadable files or bad paths become load failures instead of exceptions thrown
                // on Glide's worker thread.
                callback.onLoadFailed(e);
            } finally {
                try {
                    // An exception from release is swallowed so it cannot override the result
                    // already reported.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the bytes came from storage on the device.
            return DataSource.LOCAL;
        }
    }
}
