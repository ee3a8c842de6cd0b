package app.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.music.entity.Music;

/**
 * Reads the audio format of a song's file: bit rate, sample rate, channels and bits per sample.
 * Blocking; call it off the main thread.
 */
public class AudioInfoReader {
    private static final AudioInfoReader INSTANCE = new AudioInfoReader();

    public static AudioInfoReader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns {bit rate (bps), sample rate (Hz), channels, bits per sample}; a value that cannot be
     * read is 0 (the dialog shows it as unknown).
     */
    public int[] readAudioInfo(Music music) {
        int[] info = new int[4];
        String path = music.getDisplayName();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                info[1] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE));
                info[3] = toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE));
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) {
                    continue;
                }
                if (info[0] <= 0 && format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                    info[0] = format.getInteger(MediaFormat.KEY_BIT_RATE);
                }
                if (info[1] <= 0 && format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info[1] = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    info[2] = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                if (info[3] <= 0 && format.containsKey("bits-per-sample")) {
                    info[3] = format.getInteger("bits-per-sample");
                }
                break;
            }
        } catch (Exception ignored) {
        } finally {
            extractor.release();
        }
        // The library's stored values stand in for what the file does not tell.
        if (info[0] <= 0) {
            info[0] = music.getBitrate();
        }
        if (info[1] <= 0) {
            info[1] = music.getSampleRate();
        }
        return info;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
