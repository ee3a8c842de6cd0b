package subtitle;

import java.util.Arrays;
import java.util.List;

/** The file extensions (with their dot, lower case) offered as lyrics or as subtitles. */
public class ExtensionSettings {
    private static final List<String> LYRIC = Arrays.asList(".lrc");
    private static final List<String> SUBTITLE = Arrays.asList(".srt", ".ass", ".ssa", ".vtt");

    /** Lyric extensions for audio items (audio true), subtitle extensions for videos. */
    public static List<String> getExtensions(boolean audio) {
        return audio ? LYRIC : SUBTITLE;
    }
}
