package lyric;

import android.content.Context;
import android.os.Environment;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.audio.AudioController;
import app.lyric2.LrcParser;
import app.lyric2.LyricResult;
import data.AsyncRunner;
import data.MusicDataManager;
import subtitle.ExtensionSettings;
import util.FileNames;
import util.MainHandler;
import util.StringUtil;

/**
 * Loads songs' lyrics into LyricViews: finds the .lrc (saved path, else next to the audio file),
 * parses it with LrcParser on the data thread and shows the result on the main thread. Views
 * bound with flag 4 reload when their song's lyric file is changed here.
 */
public class LyricLoader {
    /** bind flags: 1 the saved path, 2 next to the audio file, 4 reload when the lyric changes. */
    private static final int FLAGS_ALL = 7;
    private static final int RELOAD = 4;
    /** The load each view shows; a result for a view that has since started another is dropped. */
    private static final Map<LyricView, PlayerListeners> BOUND = new WeakHashMap<>();

    private LyricLoader() {
    }

    /** Loads the source's lyric for the listener's view. Call on the main thread. */
    public static void bind(MusicLyricSource source, int flags, PlayerListeners listener) {
        listener.source = source;
        listener.flags = flags;
        BOUND.put(listener.getView(), listener);
        listener.onLoadStarted();
        AsyncRunner.execute(() -> {
            LyricResult result = source.find(flags) ? new LrcParser().parse(source) : new LyricResult(2);
            MainHandler.getInstance().post(() -> {
                if (BOUND.get(listener.getView()) == listener) {
                    listener.onLoaded(result);
                }
            });
        });
    }

    /** Loads the song's lyric into the view, telling the listener each state. */
    public static void loadLyric(LyricView view, Music music, PlayerListeners.PlaybackStateListener listener) {
        bind(new MusicLyricSource(music), FLAGS_ALL, new PlayerListeners(view, listener));
    }

    public static void loadLyricSilently(LyricView view, Music music) {
        loadLyric(view, music, null);
    }

    public static void load(LyricView view, Music music) {
        loadLyric(view, music, null);
    }

    /**
     * Makes path (null: none, look next to the audio file again) the song's lyric file: kept in
     * the database and the playing songs, and reloaded in the views showing the song.
     */
    public static void setLyric(Music music, String path) {
        final int id = music.getMusicId();
        AsyncRunner.execute(() -> MusicDataManager.getInstance().updateLyricPath(id, path));
        music.setLyricPath(path);
        for (Music playing : AudioController.getInstance().getMusicList(false)) {
            if (StringUtil.isSameMusic(playing, music)) {
                playing.setLyricPath(path);
            }
        }
        for (PlayerListeners listener : new ArrayList<>(BOUND.values())) {
            Music shown = listener.source.getMusic();
            if ((listener.flags & RELOAD) != 0 && StringUtil.isSameMusic(shown, music)) {
                shown.setLyricPath(path);
                bind(new MusicLyricSource(shown), listener.flags, listener);
            }
        }
    }

    public static void setLyricPath(Music music, String path) {
        setLyric(music, path);
    }

    public static void applyLyric(Music music, String path) {
        setLyric(music, path);
    }

    /**
     * The lyric file oldPath was renamed to newPath (null: deleted): every song using it is moved
     * to the new path in the database and in memory, views showing one reload, then done runs on
     * the main thread.
     */
    public static void replaceLyricPath(String oldPath, String newPath, Runnable done) {
        // The views are found first: a shown song may be one of the playing songs changed below.
        List<PlayerListeners> showing = new ArrayList<>();
        for (PlayerListeners listener : BOUND.values()) {
            if ((listener.flags & RELOAD) != 0 && StringUtil.isEqual(listener.source.getMusic().getLyricPath(), oldPath)) {
                showing.add(listener);
            }
        }
        for (Music playing : AudioController.getInstance().getMusicList(false)) {
            if (StringUtil.isEqual(playing.getLyricPath(), oldPath)) {
                playing.setLyricPath(newPath);
            }
        }
        for (PlayerListeners listener : showing) {
            listener.source.getMusic().setLyricPath(newPath);
            bind(new MusicLyricSource(listener.source.getMusic()), listener.flags, listener);
        }
        AsyncRunner.execute(() -> {
            MusicDataManager.getInstance().replaceLyricPath(oldPath, newPath);
            if (done != null) {
                MainHandler.getInstance().post(done);
            }
        });
    }

    /**
     * The subtitle files (lyric files for audio) in item's folder whose name holds the item's
     * file name or title, ignoring case.
     */
    public static List<VideoSubtitleFile> findMatching(MediaItem item) {
        List<VideoSubtitleFile> result = new ArrayList<>();
        String name = String.valueOf(FileNames.getName(item.getPath(), false)).toLowerCase();
        String title = StringUtil.isBlank(item.getTitle()) ? name : item.getTitle().toLowerCase();
        File[] files = new File(FileNames.getParentPath(item.getPath())).listFiles();
        if (files != null) {
            List<String> extensions = ExtensionSettings.getExtensions(item.isAudio());
            for (File file : files) {
                String lower = file.getName().toLowerCase();
                if (file.isFile() && extensions.contains(FileNames.getExtension(lower, true))
                        && (lower.contains(name) || lower.contains(title))) {
                    result.add(new VideoSubtitleFile(file));
                }
            }
        }
        return result;
    }

    /** Every subtitle file (lyric file for audio) on the external storage, hidden folders skipped. */
    public static List<VideoSubtitleFile> findAll(Context context, MediaItem item) {
        List<String> extensions = ExtensionSettings.getExtensions(item.isAudio());
        List<File> files = new ArrayList<>();
        LrcUtils.collect(Environment.getExternalStorageDirectory(),
                file -> extensions.contains(FileNames.getExtension(file.getName().toLowerCase(), true)), files, 0);
        List<VideoSubtitleFile> result = new ArrayList<>();
        for (File file : files) {
            result.add(new VideoSubtitleFile(file));
        }
        return result;
    }
}
