/*
 * Writes a silent WAV file from scratch: a RIFF header, a 16-byte PCM fmt chunk, a LIST/INFO chunk
 * carrying the title as INAM, then a data chunk of zero samples. All sizes are 32-bit
 * little-endian.
 */
package com.prisario.music.activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Small WAV files for the MediaStore stand-in to find. */
final class TestSongs {
    /** A silent 8 kHz 16-bit mono WAV whose INFO chunk holds the title. */
    static void writeWav(File file, String title, int seconds) throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        byte[] text = (title + "\0").getBytes(StandardCharsets.UTF_8);
        info.write("INAM".getBytes(StandardCharsets.US_ASCII));
        info.write(le(text.length));
        info.write(text);
        // RIFF chunks are padded to an even length, while the INAM size field keeps the unpadded
        // count. For example, "Song" plus its NUL is 5 bytes, so one pad byte follows.
        if (text.length % 2 == 1) {
            info.write(0);
        }
        // The data size is 8000 samples per second × 2 bytes × seconds; 3 s gives 48,000 bytes.
        int dataSize = 8000 * 2 * seconds;
        byte[] list = info.toByteArray();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            // The RIFF size counts every byte after this field. That is "WAVE" (4), the fmt header
            // (8) and body (16), the LIST header (8) and body, and the data header (8) and
            // samples.
            out.write(le(4 + 8 + 16 + 8 + list.length + 8 + dataSize));
            out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
            ByteBuffer fmt = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            // The fmt fields, in order, are: chunk size 16, PCM format 1, 1 channel, 8000 Hz,
            // 16000 bytes per second, block align 2 and 16 bits per sample.
            fmt.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                    .putShort((short) 2).putShort((short) 16);
            out.write(fmt.array());
            out.write("LIST".getBytes(StandardCharsets.US_ASCII));
            out.write(le(list.length));
            out.write(list);
            out.write("data".getBytes(StandardCharsets.US_ASCII));
            out.write(le(dataSize));
            out.write(new byte[dataSize]);
        }
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
