/*
 * Compact queue bar with a looping pager of queue tracks, a progress bar and a play/pause button,
 * all fed from the AudioController singleton. refreshQueue cancels any pending "updateMusic" task
 * and posts "updateMusicList", which reloads the items, scrolls to the current track and restores
 * progress. A user swipe plays the track on the selected page. Swiping follows the
 * swipe_change_songs preference and RepeatEvent, and a shuffle flip rebuilds the queue. The
 * from_class argument decides whether tapping a page finishes the host or opens MusicPlayActivity.
 */
package app.music.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;
import app.audio.AudioController;

import java.util.List;

import task.TaskQueue.NamedRunnable;

import app.event.RepeatEvent;

import app.event.QueueChangedEvent;

import app.adapter.ControlPagerAdapter;

import base.BaseFragment;

import skin.SkinAttributes;

import util.DrawableUtils;

import app.dialog.builder.MusicPreferences;

public class QueueControlFragment extends BaseFragment implements View.OnClickListener, LoopViewPager.PageChangeListener {

    private SeekBar progressBar;
    private LoopViewPager viewPager;
    private ImageView playPauseView;

    private ControlPagerAdapter queueAdapter;
    /**
     * True only when from_class names MusicPlayActivity; a page tap then finishes the host instead
     * of opening it again.
     */
    private boolean fromPlayActivity;
    private boolean swipeChangeSongs;
    private boolean shuffle;

    /**
     * className is stored as the from_class argument and compared in onViewCreated with
     * MusicPlayActivity's class name.
     */
    public static QueueControlFragment newInstance(String className) {
        QueueControlFragment fragment = new QueueControlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from_class", className);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue_control;
    }

    @Override
    public void setPlayingState(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof QueueChangedEvent) {
            refreshQueue();
        } else if (event instanceof RepeatEvent) {
            // Before the view exists, only the flag is stored. onViewCreated then replaces it with
            // the swipe_change_songs preference, so that early event value does not last.
            swipeChangeSongs = ((RepeatEvent) event).isEnabled();
            if (viewPager != null) {
                viewPager.setEnabled(swipeChangeSongs);
                queueAdapter.setLoopEnabled(swipeChangeSongs);
            }
        }
    }

    /**
     * Rebuilds the queue only when the shuffle flag actually flips. The field shuffle caches
     * that flag.
     */
    @Override
    public void refreshRepeatMode() {
        boolean shuffle = AudioController.getInstance().getAudioMode().isShuffle();
        if (this.shuffle != shuffle) {
            this.shuffle = shuffle;
            refreshQueue();
        }
    }

    /**
     * No validity check is made here; the bar's max comes from onMusicChanged.
     */
    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            String fromName = getArguments().getString("from_class");
            fromPlayActivity = MusicPlayActivity.class.getName().equals(fromName);
        }
        swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        shuffle = AudioController.getInstance().getAudioMode().isShuffle();
        progressBar = rootView.findViewById(R.id.main_music_progress);
        playPauseView = rootView.findViewById(R.id.main_control_play_pause);
        viewPager = rootView.findViewById(R.id.main_control_pager);
        queueAdapter = new ControlPagerAdapter(inflater);
        queueAdapter.setItemClickListener(v -> {
            if (fromPlayActivity) {
                activity.finish();
            } else {
                AndroidUtil.start(activity, MusicPlayActivity.class);
            }
        });
        queueAdapter.setLoopEnabled(swipeChangeSongs);
        viewPager.setAdapter(queueAdapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(swipeChangeSongs);
        playPauseView.setOnClickListener(this);
        rootView.findViewById(R.id.main_control_location).setOnClickListener(this);
        refreshQueue();
        setPlayingState(AudioController.getInstance().isPlaying());
        onProgress(AudioController.getInstance().getPlayPosition());
    }

    /**
     * music must be non-null, since its value is read directly. refreshQueue passes
     * AudioController's current track here, so that getter must return a track.
     */
    @Override
    public void onMusicChanged(Music music) {
        progressBar.setMax(music.getTrackNumber());
        postRunnable(new NamedRunnable("updateMusic") {
            @Override
            public void run() {
                queueAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                queueAdapter.refreshTitles();
            }
        }, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position, boolean userScroll) {
        // Only user swipes play music; programmatic scrolls from scrollToMusic change nothing. The
        // first user swipe also clears the slide hint and persists it as off.
        if (userScroll) {
            if (queueAdapter.isSlideHint()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                queueAdapter.setSlideHint(false);
            }
            List<Music> musicList = AudioController.getInstance().getMusicList(true);
            // The page's track is played at its index within getMusicList(true), with null as the
            // first argument.
            AudioController.getInstance().playMusicList(null, MusicUtil.indexOf(musicList, queueAdapter.getMusic(position)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void refreshQueue() {
        // A pending "updateMusic" is dropped first, and onMusicChanged then posts a fresh one, so
        // the list rebuild is queued before the scroll it depends on.
        getTaskQueue().removeTask("updateMusic");
        postRunnable(new NamedRunnable("updateMusicList") {
            @Override
            public void run() {
                List<Music> musicList = AudioController.getInstance().getMusicList(false);
                if (musicList.isEmpty()) {
                    // An empty queue gets a default placeholder so the pager always has a page.
                    // This adds to the list returned by getMusicList(false), so that list must
                    // accept additions.
                    musicList.add(Music.createDefault());
                }
                queueAdapter.setItems(musicList);
                queueAdapter.scrollToMusic(viewPager, AudioController.getInstance().getCurrentMusic());
                queueAdapter.refreshTitles();
                onProgress(AudioController.getInstance().getPlayPosition());
            }
        }, true);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_location) {
            // Finds the first QueueFragment among AudioController's listeners that is currently
            // resumed and scrolls it to the playing track. If none is found, nothing happens.
            QueueFragment fragment = (QueueFragment) ListUtil.find(AudioController.getInstance().getListeners(), listener -> listener instanceof QueueFragment && ((QueueFragment) listener).isResumed());
            if (fragment != null) {
                fragment.locateCurrent();
            }
        }
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        if ("mainProgressBar".equals(tag)) {
            // Only mainProgressBar is handled. Other tags return false without reaching the base
            // applySkin, unlike MainControlFragment.
            int bgColor = skinAttributes.isNightMode() ? 0x20FFFFFF : 0x20000000;
            int color = skinAttributes.getThemeColor();
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(bgColor, color, 0));
            return true;
        }
        return false;
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        // Titles are refreshed after the base theme pass, so pager pages pick up the new skin.
        queueAdapter.refreshTitles();
    }
}
