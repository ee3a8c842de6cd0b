package lyric;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.lyric.source.LyricSource;
import util.FileNames;

/**
 * The .lrc file of a song: the one saved for it in the database, else one next to its audio file.
 */
public class MusicLyricSource implements LyricSource {
    /** find flags: 1 looks at the saved lyric path, 2 next to the audio file. */
    public static final int SAVED_PATH = 1;
    public static final int NEXT_TO_AUDIO = 2;

    private final Music music;
    private File file;

    public MusicLyricSource(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Looks for the lyric file where flags allow and keeps it for openReader; false when there is
     * none. Next to the audio file, a .lrc with the audio's own name comes first.
     */
    public boolean find(int flags) {
        file = null;
        String saved = music.getLyricPath();
        if ((flags & SAVED_PATH) != 0 && FileNames.exists(saved)) {
            file = new File(saved);
        } else if ((flags & NEXT_TO_AUDIO) != 0 && music.getDisplayName() != null) {
            String audio = music.getDisplayName();
            File same = new File(FileNames.getParentPath(audio), FileNames.getName(audio, false) + ".lrc");
            if (same.isFile()) {
                file = same;
            } else {
                List<LyricFile> found = LrcUtils.findLyrics(music);
                if (!found.isEmpty()) {
                    file = new File(found.get(0).getPath());
                }
            }
        }
        return file != null;
    }

    /** Reads the found file as UTF-8 (a UTF-8 byte order mark is skipped). */
    @Override
    public BufferedReader openReader() throws IOException {
        if (file == null) {
            throw new FileNotFoundException("no lyric for " + music.getDisplayName());
        }
        InputStream in = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }
}
