/*
 * Shows a full-screen lyric view for the playing track, with its title and artist, a lyric line
 * that follows playback time, and text style read from stored preferences. onViewCreated must run
 * first: it finds the views, builds the settings panel around the lyric view and applies the
 * stored style once. After that, onMusicChanged records the track, sets its time offset and loads
 * its lyrics, and onProgress moves the lyric to the current time. Style events and track-change
 * events update the same view, and pausing or resuming switches the panel off or on and resyncs
 * the position.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import listener.LyricClickListener;

import app.event.LyricStyleEvent;

import base.BaseFragment;

import util.StringUtil;

import lyric.LyricLoader;
import lyric.LyricSettingsPanel;
import app.event.MusicChangedEvent;

public class FullLyricFragment extends BaseFragment {
    private LyricView lyricView;
    private LyricSettingsPanel lyricController;
    /**
     * Set only by onMusicChanged; a MusicChangedEvent changes the offset only when its track
     * matches this one.
     */
    private Music currentMusic;
    private TextView titleText, artistText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    public void setPlayingState(boolean playing) {
        // Uses lyricController without a null check, so it is only safe after onViewCreated has
        // built the panel, which it does before its own first call here.
        lyricController.setPlaying(playing);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LyricStyleEvent) {
            applyLyricSettings((LyricStyleEvent) event);
        } else if (event instanceof MusicChangedEvent) {
            Music music = ((MusicChangedEvent) event).getMusic();
            // A change for a different track is ignored, so a stale event cannot shift the offset
            // of the lyrics now shown; the value from getCoverIndex is used as the offset.
            if (StringUtil.isSameMusic(currentMusic, music)) {
                lyricView.setTimeOffset(music.getCoverIndex());
            }
        }
    }

    @Override
    public void onProgress(int currentTime) {
        // The playback time is passed through unchanged; the view picks the lyric line for that
        // time.
        lyricView.setCurrentTime(currentTime);
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // The back button and a click on the lyric text both leave the screen the same way.
        rootView.findViewById(R.id.full_lyric_back).setOnClickListener(v -> onBackPressed());
        titleText = (TextView) rootView.findViewById(R.id.full_lyric_title);
        artistText = (TextView) rootView.findViewById(R.id.full_lyric_artist);

        lyricView = (LyricView) rootView.findViewById(R.id.full_lyric_view);
        // Only onValidClick is overridden, so only clicks that LyricClickListener lets through
        // close the screen.
        lyricView.setOnClickListener(new LyricClickListener() {
            @Override
            protected void onValidClick(View v) { onBackPressed(); }
        });

        // The panel drives the same LyricView the fragment styles, so both must refer to one
        // instance.
        lyricController = new LyricSettingsPanel(context, lyricView);
        lyricController.setAutoScroll(true);

        // Seeds the panel with the controller's current playing state, which is read directly
        // here.
        setPlayingState(AudioController.getInstance().isPlaying());

        // One event with its flags set is applied so the view picks up the stored preferences when
        // it first appears; which flag maps to which setting is decided by LyricStyleEvent's
        // constructor.
        LyricStyleEvent event = new LyricStyleEvent(true, true, false, true, true);
        applyLyricSettings(event);
    }

    public void applyLyricSettings(LyricStyleEvent event) {
        // Style events can arrive before onViewCreated, so the view is only touched once it
        // exists.
        if (lyricView != null) {
            if (event.isTextSizeChanged()) {
                int size = MusicPreferences.getInstance().getLyricTextSize();
                lyricView.setTextSize(size);
            }
            if (event.isColorChanged()) {
                int color = MusicPreferences.getInstance().getLyricColor();
                lyricView.setCurrentTextColor(color);
            }
            if (event.isAlignChanged()) {
                // When no value is stored, the alignment defaults to 1 and the typeface to 0.
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (event.isTypefaceChanged()) {
                int typeface = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lyricView.setTextTypeface(typeface);
            }
        }
        // The panel receives the same event after the view, and has its own null check for the
        // same reason.
        if (lyricController != null) {
            lyricController.applyStyle(event);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Stored before anything else so later MusicChangedEvents compare against the new track.
        currentMusic = music;
        lyricView.setTimeOffset(music.getCoverIndex());
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        // The offset is set before the lyrics are loaded into the view.
        LyricLoader.load(lyricView, music);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The panel is switched off while the fragment is paused.
        lyricController.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setActive(true);
        // The position may have moved while paused, so the lyric is resynced to the controller's
        // position at once rather than waiting for the next progress callback.
        int position = AudioController.getInstance().getPlayPosition();
        onProgress(position);
    }
}
