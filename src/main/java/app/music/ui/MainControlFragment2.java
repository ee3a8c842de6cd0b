/*
 * Compact bottom control bar whose swipeable pager shows one page per queued song, where swiping
 * to a page plays that song. AudioController is the source of playback state: the fragment reads
 * the queue, current song, position and shuffle mode from it and sends play, pause and next
 * commands to it. Queue and song updates that arrive while the fragment is not resumed only set
 * pendingRefresh, and onResume then performs the deferred refresh. The swipe_change_songs
 * preference and RepeatEvent both switch swiping and looping on the pager.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.adapter.ControlPagerAdapter;
import app.audio.AudioController;
import app.audio.MusicUtil;
import base.BaseFragment;
import app.dialog.builder.MusicPreferences;
import app.event.QueueChangedEvent;
import app.event.RepeatEvent;
import skin.SkinAttributes;
import util.DrawableUtils;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

/**
 * 主界面底部控制栏 Fragment，可通过 ViewPager 滑动切换歌曲。
 * 管理播放/暂停按钮、进度 SeekBar 和歌曲列表 ViewPager。
 */
public class MainControlFragment2 extends BaseFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {

    private ImageView playPauseIcon;
    private SeekBar progressBar;
    private ControlPagerAdapter pagerAdapter;
    private LoopViewPager pager;
    /**
     * Starts true so the first onResume always fills the pager; afterwards set by refreshQueue and
     * onMusicChanged whenever they run while the fragment is not resumed.
     */
    private boolean pendingRefresh = true;
    /**
     * Last seen shuffle mode, compared in refreshRepeatMode so the queue is rebuilt only when
     * shuffle actually changes.
     */
    private boolean shuffle;

    public static MainControlFragment2 newInstance() {
        return new MainControlFragment2();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void setPlayingState(boolean isPlaying) {
        playPauseIcon.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof QueueChangedEvent) {
            refreshQueue();
        } else if (event instanceof RepeatEvent) {
            if (pager != null) {
                // The repeat flag drives both whether the pager accepts swipes and whether the
                // adapter loops.
                boolean isRepeat = ((RepeatEvent) event).isEnabled();
                pager.setEnabled(isRepeat);
                pagerAdapter.setLoopEnabled(isRepeat);
            }
        }
    }

    @Override
    public void refreshRepeatMode() {
        boolean shuffle = AudioController.getInstance().getAudioMode().isShuffle();
        // Only a change in shuffle triggers refreshQueue; other mode changes leave the pager
        // untouched.
        if (this.shuffle != shuffle) {
            this.shuffle = shuffle;
            refreshQueue();
        }
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onViewCreated(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Defaults to true, so swiping between songs is on unless the preference has been turned
        // off; it sets both looping and pager swiping.
        boolean swipeChange = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        shuffle = AudioController.getInstance().getAudioMode().isShuffle();

        progressBar = contentView.findViewById(R.id.main_music_progress);
        progressBar.setEnabled(false);
        playPauseIcon = contentView.findViewById(R.id.main_control_play_pause);
        pager = contentView.findViewById(R.id.main_control_pager);
        pagerAdapter = new ControlPagerAdapter(inflater);
        pagerAdapter.setLoopEnabled(swipeChange);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeChange);
        playPauseIcon.setOnClickListener(this);
        contentView.findViewById(R.id.main_control_next).setOnClickListener(this);
        contentView.findViewById(R.id.main_control_queue).setOnClickListener(this);

        // The initial icon state is read directly from the controller.
        setPlayingState(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            // The duration is cast to int to serve as the seek bar maximum.
            progressBar.setMax((int) music.getDuration());
            // A song with id -1 resets the bar to 0; other songs keep the shown progress until the
            // next onProgress call.
            if (music.getMusicId() == -1) {
                progressBar.setProgress(0);
            }
            if (isResumed()) {
                // Scrolls to the controller's current song rather than the passed one and
                // refreshes titles; while not resumed the same work is deferred to onResume.
                pagerAdapter.scrollToMusic(pager, AudioController.getInstance().getCurrentMusic());
                pagerAdapter.refreshTitles();
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Only user swipes start playback; page changes made in code are ignored here.
        if (fromUser) {
            // The first user swipe turns the slide hint off both in preferences and in the
            // adapter.
            if (pagerAdapter.isSlideHint()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setSlideHint(false);
            }
            List musicList = AudioController.getInstance().getMusicList(true);
            // The selected page's song is located in the controller's list with MusicUtil.indexOf,
            // and playback starts at that index.
            AudioController.getInstance().playAt(null, MusicUtil.indexOf(musicList, pagerAdapter.getMusic(position)));
        }
    }

    @Override
    public void refreshQueue() {
        if (isResumed()) {
            List musicList = AudioController.getInstance().getMusicList(false);
            // An empty queue gets one default entry added so the pager still has a page to show.
            if (musicList.isEmpty()) {
                musicList.add(Music.createDefault());
            }
            pagerAdapter.setItems(musicList);
            pagerAdapter.scrollToMusic(pager, AudioController.getInstance().getCurrentMusic());
            // Progress is pushed after the pages are replaced so the bar matches the current play
            // position.
            onProgress(AudioController.getInstance().getPlayPosition());
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_queue) {
            ActivityPlayQueue.start(activity);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first; refreshQueue then runs while resumed, so it rebuilds the pages instead of
        // deferring again.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshQueue();
            onProgress(AudioController.getInstance().getPlayPosition());
            pagerAdapter.refreshTitles();
        }
    }


    @Override
    public boolean applySkin(SkinAttributes theme, Object tag, View view) {
        if ("mainProgressBar".equals(tag)) {
            // Translucent white track on dark themes, translucent black otherwise, with the theme
            // color for progress; every other tag returns false.
            int bg = theme.isDarkTheme() ? 0x20FFFFFF : 0x20000000;
            int color = theme.getThemeColor();
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(bg, color, 0));
            return true;
        }

        return false;
    }

    @Override
    public void onThemeChanged(SkinAttributes theme) {
        super.onThemeChanged(theme);

        if (this.pagerAdapter != null) {
            // Rebinds the pager pages so they are drawn again after the theme change.
            this.pagerAdapter.notifyDataSetChanged();
        }
    }
}
