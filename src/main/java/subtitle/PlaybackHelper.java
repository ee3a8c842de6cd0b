package subtitle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bus.EventBus;
import app.sleep.PlayerManager;
import db.TaskExecutor;
import events.VideoSubtitleEvent;
import settings.AppSettings;
import subtitleevent.SubtitleLoadResultEvent;

/** The subtitle of a video: which file it is (chosen, or an .srt of the same name) and its lines. */
public class PlaybackHelper {
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    /**
     * Reads the subtitle of item in the background; the lines (null when there is none) come
     * back as a SubtitleLoadResultEvent, which the screen hands to view.
     */
    public static void loadSubtitle(final MediaItem item, SubtitleView view) {
        // The old video's lines go at once.
        view.setSubtitle(null, null);
        if (item == null) {
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                readAndPost(item);
            }
        });
    }

    private static void readAndPost(MediaItem item) {
        String path = AppSettings.getInstance().getSubtitle(item.getPath());
        if (path == null) {
            int dot = item.getPath().lastIndexOf('.');
            path = (dot > 0 ? item.getPath().substring(0, dot) : item.getPath()) + ".srt";
        }
        List<SubtitleView.Line> lines = new File(path).isFile() ? readSrt(path) : null;
        EventBus.getInstance().post(SubtitleLoadResultEvent.create(path, lines));
    }

    /**
     * Makes path (null: none) the subtitle of item; the lists hear of it, and when item is the
     * video being played its screen gets the new lines.
     */
    public static void setLyricPath(final MediaItem item, String path) {
        item.setLyricPath(path);
        EventBus.getInstance().post(new VideoSubtitleEvent());
        MediaItem current = PlayerManager.getInstance().getCurrentItem();
        if (current != null && item.getPath() != null && item.getPath().equals(current.getPath())) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    readAndPost(item);
                }
            });
        }
    }

    /** Remembers subtitlePath (null: none) as the subtitle of the video at videoPath. */
    public static void saveSubtitlePath(String videoPath, String subtitlePath) {
        AppSettings.getInstance().setSubtitle(videoPath, subtitlePath);
    }

    /** The lines of a SubRip file; null when it cannot be read. */
    private static List<SubtitleView.Line> readSrt(String path) {
        List<SubtitleView.Line> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String row;
            while ((row = reader.readLine()) != null) {
                Matcher m = TIME.matcher(row);
                if (!m.find()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                while ((row = reader.readLine()) != null && !row.trim().isEmpty()) {
                    text.append(text.length() > 0 ? "\n" : "").append(row.trim());
                }
                lines.add(new SubtitleView.Line(millis(m, 1), millis(m, 5), text.toString()));
            }
        } catch (Exception e) {
            return null;
        }
        return lines;
    }

    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Long.parseLong(m.group(group + 1))) * 60
                + Long.parseLong(m.group(group + 2))) * 1000 + Long.parseLong(m.group(group + 3));
    }
}
