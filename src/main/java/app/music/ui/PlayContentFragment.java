/*
 * Runs the play screen's content area. A ViewFlipper shows either the album pager page (child 0,
 * which also holds a small lyric view) or the full lyric page (child 1). Track changes reload
 * lyrics into both lyric views only when the track or its cover path differs, progress ticks move
 * both views, and events update the effect-button tint, lyric styling and lyric time offset.
 * updateViewState brings icons, pager-lyric visibility, the styler, clickability, keep-screen-on
 * and the tint into line with the current page, so every flip goes through it. needsRefresh defers
 * a queue and progress refresh to onResume when a track changes while the fragment is not resumed.
 */
package app.music.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.JYEffectActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.MusicShareHelper;

import app.equalizer.EqualizerManager;

import app.audio.AudioController;

import app.theme.ThemeManager;

import util.StringUtil;

import app.ui.PlayingAlbumPager;

import lyric.LyricSettingsPanel;

import lyric.LyricLoader;

import app.event.MusicChangedEvent;

import lyric.PlayerListeners;

import app.dialog.LyricSearchDialog;

import app.dialog.LyricSettingsDialog;

import app.dialog.builder.MusicPreferences;

import gesture.GestureListener;

import event.PresetEvent;

import app.event.LyricStyleEvent;

import base.BaseFragment;

import util.ClickGuard;

import util.ToastUtil;

import util.DebugConfig;

public class PlayContentFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Starts true, so the first onResume refreshes the queue and progress. onMusicChanged sets it
     * again whenever a track arrives while the fragment is not resumed.
     */
    private boolean needsRefresh = true;
    /**
     * Cover path of the last track seen, compared in onMusicChanged to decide whether lyrics need
     * reloading.
     */
    private String musicPath;
    private Music music;
    private PlayingAlbumPager pagerController;
    private ViewFlipper contentFlipper;
    private ViewFlipper lrcFlipper;
    private LyricView lrcView;
    private ImageView lrcSettingView;
    private ImageView lrcSearchView;
    private LyricView pagerLrcView;
    private LyricSettingsPanel lrcStyler;
    /**
     * Given only to the loadLyric call for lrcView. States 5 and 0 map to lrcFlipper child 1,
     * state 2 to child 2, and any other state to child 3. Child 0 is shown by onMusicChanged
     * before each load starts.
     */
    private final PlayerListeners.PlaybackStateListener flipperListener = new PlayerListeners.PlaybackStateListener() {
        @Override
        public void onStateChanged(int state) {
            // Pick the lyric flipper page that matches the loading state
            if (state == 5 || state == 0) {
                lrcFlipper.setDisplayedChild(1);
            } else if (state == 2) {
                lrcFlipper.setDisplayedChild(2);
            } else {
                lrcFlipper.setDisplayedChild(3);
            }
        }
    };

    /**
     * On page 0 the two corner buttons become effect shortcuts and the small lyric view shows; on
     * page 1 they become lyric setting and search buttons. Only page 1 makes the full lyric view
     * clickable. The method ends by replaying a PresetEvent for the current preset, so the setting
     * button's tint matches the new page.
     */
    private void updateViewState() {
        if (contentFlipper.getDisplayedChild() == 0) {
            pagerLrcView.setVisibility(View.VISIBLE);
            lrcSettingView.setImageResource(R.drawable.vector_sound_effect);
            lrcSearchView.setImageResource(R.drawable.vector_jy_effect);
        } else {
            pagerLrcView.setVisibility(View.INVISIBLE);
            lrcSettingView.setImageResource(R.drawable.vector_lyric_setting);
            lrcSearchView.setImageResource(R.drawable.vector_lyric_search);
        }
        lrcStyler.setLyricShown(contentFlipper.getDisplayedChild() == 1);
        lrcView.setClickable(contentFlipper.getDisplayedChild() == 1);

        updateKeepScreenOn(contentFlipper.getDisplayedChild());
        onEvent(new PresetEvent(EqualizerManager.getInstance().getCurrentPreset()));
    }

    /**
     * When the play_screen_keep_on preference is set, the screen is always kept on. Otherwise it
     * is kept on only while the lyric page (child 1) shows.
     */
    private void updateKeepScreenOn(int displayedChild) {
        if (MusicPreferences.getInstance().getBoolean("play_screen_keep_on", false)) {
            MusicShareHelper.setKeepScreenOn(activity, true);
        } else {
            MusicShareHelper.setKeepScreenOn(activity, displayedChild == 1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    public void setPlayingState(boolean isPlaying) {
        pagerController.setPlayState(isPlaying);
        lrcStyler.setPlaying(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PresetEvent) {
            int presetId = ((PresetEvent) event).getPreset().getId();
            // A preset id of -1 counts as no effect.
            boolean hasEffect = presetId != -1;
            if (DebugConfig.DEBUG) {
                Log.e(getClass().getSimpleName(), "onCustomEvent:" + hasEffect);
            }
            // The theme-color tint only applies on page 0, where this button opens effects. On the
            // lyric page it always stays white.
            if (contentFlipper.getDisplayedChild() == 0) {
                ImageViewCompat.setImageTintList(lrcSettingView, ColorStateList.valueOf(hasEffect ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : Color.WHITE));
            } else {
                ImageViewCompat.setImageTintList(lrcSettingView, ColorStateList.valueOf(Color.WHITE));
            }
        } else if (event instanceof LyricStyleEvent) {
            applyLyricSettings((LyricStyleEvent) event);
        } else if (event instanceof MusicChangedEvent) {
            Music newMusic = ((MusicChangedEvent) event).getMusic();
            // The offset is applied only when the event's track matches the one shown, as compared
            // by StringUtil.isEqual. An update for another track is ignored.
            if (StringUtil.isEqual(music, newMusic)) {
                lrcView.setTimeOffset(newMusic.getCoverIndex());
                pagerLrcView.setTimeOffset(newMusic.getCoverIndex());
            }
        }
    }

    @Override
    public void onProgress(int time) {
        lrcView.setCurrentTime(time);
        pagerLrcView.setCurrentTime(time);
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        lrcSettingView = rootView.findViewById(R.id.music_play_lrc_setting);
        lrcSettingView.setOnClickListener(this);
        lrcSearchView = rootView.findViewById(R.id.music_play_lrc_search);
        lrcSearchView.setOnClickListener(this);
        pagerLrcView = rootView.findViewById(R.id.music_play_pager_item_lrc);
        pagerLrcView.setOnClickListener(this);
        contentFlipper = rootView.findViewById(R.id.music_play_flipper);
        pagerController = new PlayingAlbumPager(activity, contentFlipper.findViewById(R.id.music_play_pager), this);
        lrcView = contentFlipper.findViewById(R.id.music_play_lrc);

        lrcFlipper = rootView.findViewById(R.id.music_play_lrc_flipper);
        lrcFlipper.setOnClickListener(this);
        rootView.findViewById(R.id.music_play_lrc_search_layout).setOnClickListener(v -> {
            // Same guard as the search button in onClick, but this dialog is shown on the
            // activity's fragment manager rather than the child one.
            if (music == null || !music.isValid()) {
                ToastUtil.show(activity, R.string.list_is_empty);
                return;
            }
            if (ClickGuard.isClickAllowed()) {
                LyricSearchDialog.newInstance(music).show(activity.getSupportFragmentManager(), null);
            }
        });


        lrcStyler = new LyricSettingsPanel(activity, lrcView);
        // A single tap goes through onClick with lrcView's id, which flips back to page 0. A
        // double tap only acts when lyrics are loaded, and it casts the host to MusicPlayActivity.
        lrcView.setOnClickListener(new GestureListener() {
            @Override
            protected void onSingleClick(View view) {
                PlayContentFragment.this.onClick(view);
            }

            @Override
            protected void onDoubleClick(View view) {
                if (lrcView.hasLyric()) {
                    ((MusicPlayActivity) activity).onLyricClicked();
                }
            }
        });

        if (savedInstanceState != null) {
            // The saved page is restored before updateViewState, so icons and keep-screen-on match
            // the restored page rather than page 0.
            contentFlipper.setDisplayedChild(savedInstanceState.getInt("key_displayed_child", 0));
        }
        updateViewState();

        refreshRepeatMode();
        refreshQueue();

        // 刷新播放状态
        setPlayingState(AudioController.getInstance().isPlaying());

        // 刷新歌词控件的属性
        applyLyricSettings(new LyricStyleEvent(true, true, false, true, true));

        // 加载音效
        if (MusicPreferences.getInstance().isEffectEnabled()) {
            ((MusicPlayActivity) activity).loadEffect();
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Both comparisons run before the fields are overwritten. music must be non-null because
        // its cover path is read directly.
        boolean isSameFile = StringUtil.isEqual(this.music, music);
        boolean isSamePath = StringUtil.isEqual(music.getCoverPath(), musicPath);
        this.music = music;
        musicPath = music.getCoverPath();

        // For example, the same track with the same cover path skips the reload, while the same
        // track with a new cover path still reloads both lyric views.
        if (!isSameFile || !isSamePath) {
            lrcView.setTimeOffset(music.getCoverIndex());
            pagerLrcView.setTimeOffset(music.getCoverIndex());
            // Child 0 shows while loading; flipperListener later switches lrcFlipper to the page
            // for the load result.
            lrcFlipper.setDisplayedChild(0);
            LyricLoader.loadLyric(lrcView, music, flipperListener);
            LyricLoader.loadLyricSilently(pagerLrcView, music);
        }
        pagerController.setCurrentMusic(music);

        // A change that arrives while the fragment is not resumed marks the queue and progress for
        // refresh in onResume.
        if (!isResumed()) {
            needsRefresh = true;
        }
    }

    public void updateVisualizer(byte[] data) {
        // Cover bytes are dropped while the fragment is not resumed or before the pager controller
        // exists.
        if (isResumed() && pagerController != null) {
            pagerController.setCoverBytes(data);
        }
    }

    @Override
    public void refreshQueue() {
        pagerController.reloadMusics();
    }

    public void applyLyricSettings(LyricStyleEvent event) {
        // Preferences are read fresh on each call, and only the aspects the event flags are
        // applied. Color goes to both lyric views, but size, alignment and typeface only go to
        // lrcView. Before onViewCreated assigns lrcView, nothing is applied.
        int highLightColor = MusicPreferences.getInstance().getLyricColor();
        if (lrcView != null) {
            if (event.isTextSizeChanged()) {
                lrcView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (event.isColorChanged()) {
                lrcView.setCurrentTextColor(highLightColor);
                pagerLrcView.setCurrentTextColor(highLightColor);
            }
            if (event.isAlignChanged()) {
                final int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lrcView.setTextAlign(align);
            }
            if (event.isTypefaceChanged()) {
                final int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
                lrcView.setTextTypeface(style);
            }
            lrcStyler.applyStyle(event);
        }
    }

    @Override
    public void onClick(View view) {
        // The two corner buttons change meaning by page. For example, on page 0 the search button
        // opens JYEffectActivity. On page 1 it opens LyricSearchDialog, but only for a valid track
        // and when ClickGuard allows the click. Pager items flip to page 1, and the lyric flipper
        // or lyric view flips back to page 0.
        switch (view.getId()) {
            case R.id.music_play_lrc_search: {
                if (contentFlipper.getDisplayedChild() == 0) {
                    AndroidUtil.start(activity, JYEffectActivity.class);
                    return;
                }
                if (music == null || !music.isValid()) {
                    ToastUtil.show(activity, R.string.list_is_empty);
                    return;
                }
                if (ClickGuard.isClickAllowed()) {
                    LyricSearchDialog.newInstance(music).show(getChildFragmentManager(), null);
                }
            }
            break;
            case R.id.music_play_lrc_setting: {
                if (contentFlipper.getDisplayedChild() == 0) {
                    ActivityEffectGroup.start(activity);
                    return;
                }
                if (ClickGuard.isClickAllowed()) {
                    LyricSettingsDialog.showSettings(activity, lrcStyler.getLyricView());
                }
            }
            break;
            case R.id.item_play_pager:
            case R.id.music_play_pager_item_image:
            case R.id.music_play_pager_item_lrc: {
                contentFlipper.setDisplayedChild(1);
                updateViewState();
            }
            break;
            case R.id.music_play_lrc_flipper:
            case R.id.music_play_lrc: {
                contentFlipper.setDisplayedChild(0);
                updateViewState();
            }
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The lyric styler is told when the fragment leaves the foreground, matching
        // setResumed(true) in onResume.
        lrcStyler.setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            refreshQueue();
            onProgress(AudioController.getInstance().getPlayPosition());
        }
        // The pager's effect display is refreshed on every resume, whether or not needsRefresh was
        // set.
        pagerController.refreshEffect();
        lrcStyler.setResumed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key onViewCreated reads back when restoring the page.
        outState.putInt("key_displayed_child", contentFlipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }
}
