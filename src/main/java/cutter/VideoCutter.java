/*
 * Copies a time range of a video's audio and video tracks into a new MP4 on the TaskExecutor, and
 * posts progress and the result to the main thread. start converts the range to microseconds and
 * runs cut. On success it adds the file to the media library; otherwise it deletes the file.
 * cancel only sets a flag, which the copy loop checks before each sample. start sets the static
 * cutting flag, and the main thread clears it when the job ends, cancelled or not.
 */
package cutter;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;
import java.nio.ByteBuffer;

import db.TaskExecutor;

/**
 * Cuts a time range out of a video without re-encoding: MediaExtractor reads the samples from
 * the key frame at or before the start up to the end, MediaMuxer writes them into a new MP4.
 * One cut runs at a time in the whole app.
 */
public class VideoCutter {
    /**
     * Shared by every instance; volatile so that isCutting can read it from any thread.
     */
    private static volatile boolean cutting;
    /**
     * Per instance: cancel only affects cuts this object started.
     */
    private volatile boolean cancelled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isCutting() {
        return cutting;
    }

    /** Cuts item from startMs to endMs into outPath in the background, then tells listener. */
    public void start(final Context context, final MediaItem item, final String outPath, final long startMs,
                      final long endMs, final VideoCutListener listener) {
        cutting = true;
        cancelled = false;
        final Context app = context.getApplicationContext();
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Milliseconds become microseconds, the unit of MediaExtractor and MediaMuxer
                // times: 2500 ms is 2500000 µs.
                final boolean done = cut(item.getPath(), outPath, startMs * 1000, endMs * 1000, listener);
                if (done) {
                    MediaScannerConnection.scanFile(app, new String[]{outPath}, null, null);
                } else {
                    new File(outPath).delete();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cutting = false;
                        // cutting is cleared even after a cancel, so a new cut can start; only the
                        // listener call is skipped.
                        if (!cancelled) {
                            listener.onVideoChosen(done ? outPath : null);
                        }
                    }
                });
            }
        });
    }

    /** Stops a running cut; its file is removed and the listener is not told. */
    public void cancel() {
        cancelled = true;
    }

    private boolean cut(String inPath, String outPath, long startUs, long endUs, final VideoCutListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inPath);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track to its muxer track, or -1 for tracks that are neither
            // video nor audio; samples of those tracks are read but not written.
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest sample size any kept track declares, so
            // readSampleData has room for every sample.
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
            // Starts at the key frame at or before the start, so the first video frame written
            // decodes without earlier frames; the stretch between that key frame and startUs is
            // kept.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            muxer.start();
            while (!cancelled) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // Stops at the end of the input, or at the first sample of any track that lies
                // past endUs.
                if (info.size < 0 || timeUs > endUs) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                int track = tracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    // Times are shifted to begin at 0. For a start of 10 s with a key frame at 8.5
                    // s, firstUs is 8500000, and a sample at 10 s is written at 1500000.
                    info.presentationTimeUs = Math.max(0, timeUs - firstUs);
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(track, buffer, info);
                }
                // Example: for a range of 10 s to 20 s, a sample at 15 s gives 0.5. max(1, ...)
                // avoids dividing by zero when the range is empty.
                final float progress = (float) (timeUs - startUs) / Math.max(1, endUs - startUs);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaybackProgress(Math.min(1f, progress));
                    }
                });
                extractor.advance();
            }
            muxer.stop();
            // True only when the cut was not cancelled and at least one sample was read. A throw
            // from stop, or from any step above, goes to the catch and gives false.
            return !cancelled && firstUs >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            // Both the extractor and the muxer are released on every path: success, failure or
            // cancel.
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // stop failed: nothing more to free
                }
            }
        }
    }
}
