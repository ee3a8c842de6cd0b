/*
 * Turns an audio file into one level value per frame and writes chosen frame ranges back out
 * without re-encoding. decode picks readWav for "wav" and decodeCompressed for the other types.
 * Both feed 16-bit PCM through addSamples, which fills frameGains and numFrames; getDuration and
 * the millisecond conversions then use these with sampleRate. save turns the frame range into a
 * byte range for WAV or a microsecond range for the other types. readWav sets dataOffset, dataSize
 * and fmtChunk, and saveWav reads them back, so a WAV save needs a successful decode first.
 */
package audioedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

import cliptarget.OutputTarget;
import util.FileNames;

/**
 * A decoded song for the audio editor: one gain value per frame of SAMPLES_PER_FRAME samples,
 * read from the samples of a PCM WAV file or decoded with MediaExtractor + MediaCodec, and the
 * saving of a frame range as a new file (WAV: the PCM range under a new header; MP3: its frames
 * copied; MP4/3GP audio: the samples remuxed with MediaMuxer).
 */
public class SoundFile {
    /**
     * Each gain covers this many samples of one channel; at 44100 Hz that is 1024 * 1000 / 44100 =
     * 23 ms.
     */
    public static final int SAMPLES_PER_FRAME = 1024;
    private static final String[] SUPPORTED = {"wav", "mp3", "m4a", "mp4", "3gp"};

    private final File sourceFile;
    private final String extension;
    private int sampleRate;
    private int channels;
    private int numFrames;
    /**
     * Starts with room for 64 gains and doubles in addSamples when full, so only the first
     * numFrames entries are filled.
     */
    private int[] frameGains = new int[64];
    // WAV only: where the samples start, their length and the fmt chunk to write again
    private long dataOffset;
    private long dataSize;
    private byte[] fmtChunk;

    private SoundFile(File sourceFile) {
        this.sourceFile = sourceFile;
        // Lowercased so that the checks against lowercase literals in decode and save match any
        // case of the extension.
        this.extension = FileNames.getExtension(sourceFile.getName(), false).toLowerCase(Locale.ROOT);
    }

    /** Whether the editor can decode and save files with this extension (no dot). */
    public static boolean isSupported(String extension) {
        // Null gives false; the lookup ignores case, so "MP3" passes like "mp3".
        return extension != null && Arrays.asList(SUPPORTED).contains(extension.toLowerCase(Locale.ROOT));
    }

    /** Decodes the song's file (its path is the display name); null when it cannot be read. */
    public static SoundFile decode(Music music) {
        SoundFile soundFile = new SoundFile(new File(music.getDisplayName()));
        try {
            if ("wav".equals(soundFile.extension)) {
                soundFile.readWav();
            } else {
                soundFile.decodeCompressed();
            }
            // A decode that yields no whole frame, such as fewer than 1024 samples per channel, is
            // reported as null like a read failure.
            return soundFile.numFrames > 0 ? soundFile : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void readWav() throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(sourceFile, "r")) {
            // The 12-byte RIFF header holds "RIFF", a size field that is not checked, and "WAVE".
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4)) || !"WAVE".equals(new String(head, 8, 4))) {
                throw new IOException("not a WAV file");
            }
            byte[] chunk = new byte[8];
            // Walks the chunks until the data chunk is found or less than one 8-byte chunk header
            // remains; dataOffset can stay 0 until then because data never starts before byte 12.
            while (dataOffset == 0 && in.getFilePointer() + 8 <= in.length()) {
                in.readFully(chunk);
                // The size is unsigned 32-bit little-endian; the mask keeps sizes of 2^31 or more
                // from turning negative.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if ("fmt ".equals(new String(chunk, 0, 4))) {
                    fmtChunk = new byte[(int) size];
                    in.readFully(fmtChunk);
                    ByteBuffer fmt = ByteBuffer.wrap(fmtChunk).order(ByteOrder.LITTLE_ENDIAN);
                    // Requires format tag 1 (PCM) at offset 0 and 16 bits per sample at offset 14,
                    // because addSamples reads every sample as a short.
                    if (fmt.getShort(0) != 1 || fmt.getShort(14) != 16) {
                        throw new IOException("only 16 bit PCM WAV is read");
                    }
                    channels = fmt.getShort(2);
                    sampleRate = fmt.getInt(4);
                    // RIFF chunks are padded to an even length, so an odd fmt size skips one more
                    // byte.
                    in.seek(in.getFilePointer() + (size & 1));
                } else if ("data".equals(new String(chunk, 0, 4))) {
                    dataOffset = in.getFilePointer();
                    // The declared size is capped at what the file holds, so a truncated file
                    // reads its remaining bytes instead of failing in readFully.
                    dataSize = Math.min(size, in.length() - dataOffset);
                } else {
                    // Any other chunk is skipped whole with its pad byte, e.g. size 17 moves 18
                    // bytes on.
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            // The loop stops at the data chunk, so a fmt chunk placed after it is never read and
            // the file is rejected here.
            if (fmtChunk == null || dataOffset == 0) {
                throw new IOException("WAV without fmt or data chunk");
            }
            byte[] pcm = new byte[(int) dataSize];
            in.readFully(pcm);
            addSamples(ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN));
        }
    }

    /**
     * Pulls compressed samples from the extractor into a decoder and folds each decoded buffer
     * into frames as it comes out. Input and output share one loop with 10 ms timeouts, so output
     * is drained while input is still being queued.
     */
    private void decodeCompressed() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(sourceFile.getAbsolutePath());
            MediaFormat format = selectAudioTrack(extractor);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // A negative size means no samples remain; an empty buffer flagged
                        // END_OF_STREAM is then queued so the decoder flushes and flags its last
                        // output.
                        inputDone = size < 0;
                        codec.queueInputBuffer(in, 0, Math.max(size, 0), extractor.getSampleTime(),
                                inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        extractor.advance();
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoder's channel count replaces the container's, since addSamples steps
                    // through samples by it.
                    channels = codec.getOutputFormat().getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Only the valid region offset..offset+size is sliced, so addSamples sees
                    // index 0 as the first decoded byte.
                    buffer.position(info.offset).limit(info.offset + info.size);
                    addSamples(buffer.slice().order(ByteOrder.nativeOrder()));
                    codec.releaseOutputBuffer(out, false);
                    // Checked after the buffer is used, because the last output buffer can still
                    // carry samples.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } finally {
            // codec stays null when setup fails before it is made, e.g. with no audio track; the
            // extractor is released either way.
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    private static MediaFormat selectAudioTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            // The first track whose MIME type starts with "audio/" is selected; a file with none
            // raises IOException.
            if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        throw new IOException("no audio track");
    }

    // Samples carried over between decoder buffers, and the frame being filled
    private long frameSum;
    private int frameCount;

    /** Folds interleaved 16 bit samples into frames; a frame's gain is the mean level of its first channel. */
    private void addSamples(ByteBuffer pcm) {
        // step is the byte size of one interleaved sample set, and only its first short is read;
        // stereo steps 4 bytes.
        int step = Math.max(channels, 1) * 2;
        for (int i = 0; i + step <= pcm.limit(); i += step) {
            // Summed as long, so 1024 values of up to 32768 each cannot overflow; a gain lies in
            // 0..32768.
            frameSum += Math.abs(pcm.getShort(i));
            if (++frameCount == SAMPLES_PER_FRAME) {
                if (numFrames == frameGains.length) {
                    frameGains = Arrays.copyOf(frameGains, numFrames * 2);
                }
                frameGains[numFrames++] = (int) (frameSum / SAMPLES_PER_FRAME);
                frameSum = 0;
                frameCount = 0;
            }
        }
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        // The array itself is returned; its length can exceed getNumFrames, and entries past it
        // are zero.
        return frameGains;
    }

    public File getSourceFile() {
        return sourceFile;
    }

    /** Length of the decoded sound in milliseconds. */
    public int getDuration() {
        return frameToMillis(numFrames);
    }

    public int frameToMillis(int frame) {
        // Example: frame 100 at 44100 Hz is 100 * 1024 * 1000 / 44100 = 2321 ms; the long cast
        // keeps the product from overflowing int.
        return (int) ((long) frame * SAMPLES_PER_FRAME * 1000 / sampleRate);
    }

    public int millisToFrame(int millis) {
        // Rounds down: 2321 ms at 44100 Hz gives 2321 * 44100 / 1000 / 1024 = 99, one below the
        // frame it came from.
        return (int) ((long) millis * sampleRate / 1000 / SAMPLES_PER_FRAME);
    }

    /** One line about the sound: format, sample rate and channels. */
    public String getInfo() {
        // Any channel count other than 1 is labelled Stereo.
        return String.format(Locale.US, "%s  %d Hz  %s", extension.toUpperCase(Locale.ROOT), sampleRate,
                channels == 1 ? "Mono" : "Stereo");
    }

    /** Writes numFrames frames from startFrame to the target; the target is published on success. */
    public boolean save(OutputTarget target, int startFrame, int numFrames) {
        File out = target.getFile();
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            if ("wav".equals(extension)) {
                saveWav(out, startFrame, numFrames);
            } else {
                // Frames become microseconds for the extractor: frame 100 at 44100 Hz starts at
                // 100 * 1024 * 1000000 / 44100 = 2321995 µs.
                long startUs = (long) startFrame * SAMPLES_PER_FRAME * 1000000L / sampleRate;
                saveCompressed(out, startUs, startUs + (long) numFrames * SAMPLES_PER_FRAME * 1000000L / sampleRate);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Reached only after a write without exception; a failed save returns false and the target
        // is not published.
        target.publish();
        return true;
    }

    private void saveWav(File out, int startFrame, int numFrames) throws IOException {
        // Bytes per frame for 16-bit samples, e.g. 1024 * 2 * 2 = 4096 for stereo.
        long frameBytes = (long) SAMPLES_PER_FRAME * channels * 2;
        // Start and length are clipped to the data chunk, so a range past its end writes a shorter
        // or empty data chunk.
        long start = Math.min(startFrame * frameBytes, dataSize);
        int length = (int) Math.min(numFrames * frameBytes, dataSize - start);
        byte[] pcm = new byte[length];
        try (RandomAccessFile in = new RandomAccessFile(sourceFile, "r");
             FileOutputStream os = new FileOutputStream(out)) {
            in.seek(dataOffset + start);
            in.readFully(pcm);
            // 12 bytes of RIFF header, the fmt chunk with its 8-byte header, and the 8-byte data
            // header; the RIFF size counts everything after its own field.
            ByteBuffer header = ByteBuffer.allocate(20 + fmtChunk.length + 8).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(12 + fmtChunk.length + 8 + length).put("WAVE".getBytes());
            header.put("fmt ".getBytes()).putInt(fmtChunk.length).put(fmtChunk);
            header.put("data".getBytes()).putInt(length);
            os.write(header.array());
            os.write(pcm);
        }
    }

    private void saveCompressed(File out, long startUs, long endUs) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        // A stream is opened only for MP3; for other types it is null, which try-with-resources
        // does not close, and a MediaMuxer writes the file instead.
        try (FileOutputStream raw = "mp3".equals(extension) ? new FileOutputStream(out) : null) {
            extractor.setDataSource(sourceFile.getAbsolutePath());
            MediaFormat format = selectAudioTrack(extractor);
            int track = 0;
            if (raw == null) {
                muxer = new MediaMuxer(out.getAbsolutePath(), "3gp".equals(extension)
                        ? MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                track = muxer.addTrack(format);
                muxer.start();
            }
            // Seeking to the sync sample at or before startUs lets the output begin slightly
            // before the requested start.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            // Stops at the track's end or at the first sample timed at or after endUs, which is
            // read but not written.
            while ((size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endUs) {
                if (raw != null) {
                    // MP3 frames carry their own headers, so the copied frames form a playable file.
                    raw.write(buffer.array(), 0, size);
                } else {
                    // Timestamps are shifted so the output starts at 0; earlier samples from the
                    // sync point are clamped to 0.
                    info.set(0, size, Math.max(0, extractor.getSampleTime() - startUs), extractor.getSampleFlags());
                    muxer.writeSampleData(track, buffer, info);
                }
                extractor.advance();
            }
            if (muxer != null) {
                muxer.stop();
            }
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
