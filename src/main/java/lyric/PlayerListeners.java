package lyric;

import com.prisario.music.model.lrc.view.LyricView;

import free.mediaplayer.mp3.audio.music.R;

import app.lyric.LyricRenderer;
import app.lyric2.LyricResult;
import lyricdata.LyricData;
import lyricrender.LineLyricRenderer;
import lyricrender.TextLyricRenderer;

/**
 * Receives a lyric load for one LyricView and shows its result there: a lyric with times through
 * the default renderer, anything else through onCreateRenderer (override it to show other
 * messages).
 */
public class PlayerListeners {
    /**
     * Told the state of a load: 1 loading, then 0 a lyric with times, 5 text without times, 2 no
     * lyric file found, 3 the file could not be read, 4 the file holds no lyric.
     */
    public interface PlaybackStateListener {
        void onStateChanged(int state);
    }

    private final LyricView view;
    private final PlaybackStateListener stateListener;
    MusicLyricSource source;
    int flags;

    public PlayerListeners(LyricView view) {
        this(view, null);
    }

    public PlayerListeners(LyricView view, PlaybackStateListener stateListener) {
        this.view = view;
        this.stateListener = stateListener;
    }

    public LyricView getView() {
        return view;
    }

    /** A renderer for a result that is not a lyric with times: untimed text, else "no lyrics". */
    public LyricRenderer onCreateRenderer(LyricView view, LyricResult result) {
        if (result.getStatus() == 5) {
            return createDefaultRenderer(view, result);
        }
        TextLyricRenderer renderer = new TextLyricRenderer(view.getResources().getString(R.string.no_lrc_1));
        renderer.setCentered(true);
        return renderer;
    }

    /** Draws the result's lines. */
    public LyricRenderer createDefaultRenderer(LyricView view, LyricResult result) {
        return new LineLyricRenderer(new LyricData(result.getLyrics()));
    }

    void onLoadStarted() {
        view.setRenderer(null);
        if (stateListener != null) {
            stateListener.onStateChanged(1);
        }
    }

    void onLoaded(LyricResult result) {
        view.setRenderer(result.getStatus() == 0 ? createDefaultRenderer(view, result) : onCreateRenderer(view, result));
        if (stateListener != null) {
            stateListener.onStateChanged(result.getStatus());
        }
    }
}
