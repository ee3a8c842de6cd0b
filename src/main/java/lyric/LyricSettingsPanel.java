package lyric;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.lrc.view.LyricView;

import app.dialog.builder.MusicPreferences;
import app.event.LyricStyleEvent;

/**
 * Drives a LyricView's auto-scroll: a lyric without times follows the song's progress only while
 * the screen is active, the lyric is shown, the song plays and auto-scroll is on (the
 * "lyric_auto_scroll" setting, unless the screen forces it with setAutoScroll).
 */
public class LyricSettingsPanel {
    private final LyricView lyricView;
    private boolean autoScroll;
    private boolean forced;
    private boolean playing;
    private boolean shown = true;
    private boolean active = true;

    public LyricSettingsPanel(BaseActivity activity, LyricView lyricView) {
        this.lyricView = lyricView;
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        update();
    }

    public LyricView getLyricView() {
        return lyricView;
    }

    /** Auto-scroll on or off whatever the setting says. */
    public void setAutoScroll(boolean autoScroll) {
        forced = true;
        this.autoScroll = autoScroll;
        update();
    }

    /** Takes the auto-scroll setting again when the event says it changed. */
    public void applyStyle(LyricStyleEvent event) {
        if (event.isAutoScrollChanged() && !forced) {
            autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            update();
        }
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void setLyricShown(boolean shown) {
        this.shown = shown;
        update();
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    public void setResumed(boolean resumed) {
        setActive(resumed);
    }

    private void update() {
        lyricView.setAutoScroll(autoScroll && playing && shown && active);
    }
}
