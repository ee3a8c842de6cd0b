package subtitleevent;

import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.util.List;

/**
 * A video's subtitle was read: its file and lines (null when the video has none).
 */
public class SubtitleLoadResultEvent {
    private final String source;
    private final List<SubtitleView.Line> subtitles;

    private SubtitleLoadResultEvent(String source, List<SubtitleView.Line> subtitles) {
        this.source = source;
        this.subtitles = subtitles;
    }

    public static SubtitleLoadResultEvent create(String source, List<SubtitleView.Line> subtitles) {
        return new SubtitleLoadResultEvent(source, subtitles);
    }

    public String getSource() {
        return source;
    }

    public List<SubtitleView.Line> getSubtitles() {
        return subtitles;
    }
}
