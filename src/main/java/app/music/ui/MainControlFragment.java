/*
 * Abstract base for a playback control panel that reads and drives the AudioController singleton.
 * onViewCreated finds the shared views from one layout, wires clicks and seek drags to the
 * controller, and then calls initExtraViews so subclasses can add their own views. Track changes
 * arrive through onMusicChanged, which stores currentMusic and then calls bindExtra. onProgress
 * reads that stored track to choose between showing the real position and a zeroed bar, so
 * progress only shows once a valid track has arrived. onThemeChanged hands the root view and this
 * fragment to ThemeManager, and applySkin colors views by their tag string; subclasses can
 * override the background color and dark-theme hooks.
 */
package app.music.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;
import app.audio.AudioController;

import app.theme.ThemeManager;

import skin.ThemeColors;

import skin.SkinAttributes;

import util.DrawableUtils;

import util.ViewUtil;

import util.ColorStateUtil;

import base.BaseFragment;

public abstract class MainControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekListener {

    protected ImageView albumView;
    protected ImageView leftView;
    protected ImageView rightView;
    protected TextView titleView;
    protected TextView artistView;
    protected SeekBar progressBar;
    protected TextView currentTimeView;
    protected TextView totalTimeView;
    protected ImageView playPauseView;
    protected ImageView previousView;
    protected ImageView nextView;

    /**
     * The last non-null track passed to onMusicChanged. It stays null until the first track
     * arrives, and onProgress and onProgressChanged treat null as having no track.
     */
    protected Music currentMusic;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    /**
     * Shows playback state as the selected state of the play/pause button. onViewCreated seeds it
     * from AudioController, so it is correct before any callback arrives.
     */
    @Override
    public void setPlayingState(boolean state) {
        playPauseView.setSelected(state);
    }

    @Override
    public void onProgress(int progress) {
        // With no track or an invalid one, the reported position is ignored and the bar is reset
        // to 0 of 100 with a zero clock.
        if (currentMusic == null || !currentMusic.isValid()) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicUtil.formatTime(0L));
            return;
        }
        // While the user holds the bar, the thumb is not moved, so playback ticks do not pull it
        // away from a drag. The time label still follows playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(MusicUtil.formatTime(progress));
    }

    /**
     * Called late in onViewCreated, after every shared field is assigned and listeners are set,
     * but before the playing state and queue are refreshed. Subclasses can therefore use those
     * fields here.
     */
    protected abstract void initExtraViews();

    @Override
    public void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        progressBar = rootView.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = rootView.findViewById(R.id.main_control_album);
        leftView = rootView.findViewById(R.id.main_control_left);
        rightView = rootView.findViewById(R.id.main_control_right);
        playPauseView = rootView.findViewById(R.id.main_control_play_pause);
        titleView = rootView.findViewById(R.id.main_control_title);
        artistView = rootView.findViewById(R.id.main_control_artist);
        currentTimeView = rootView.findViewById(R.id.main_control_curr_time);
        totalTimeView = rootView.findViewById(R.id.main_control_total_time);
        previousView = rootView.findViewById(R.id.main_control_previous);
        nextView = rootView.findViewById(R.id.main_control_next);

        playPauseView.setOnClickListener(this);
        previousView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        rootView.findViewById(R.id.main_control_back).setOnClickListener(this);
        albumView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        artistView.setOnClickListener(this);
        // Returning true consumes every touch on the root, so taps on empty panel space do not
        // reach views beneath it.
        rootView.setOnTouchListener((v, event) -> true);
        initExtraViews();
        setPlayingState(AudioController.getInstance().isPlaying());
        refreshQueue();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }

    /**
     * Walks upward from rootView, checking rootView itself first, and collapses the first
     * SlidingUpPanelLayout or SlidingBannerLayout it meets. It stops without doing anything when
     * it reaches a parent that is not a View, or when rootView is null.
     */
    protected void collapsePanel() {
        View view = rootView;
        while (view != null) {
            if (view instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view).collapsePanel();
                return;
            } else if (view instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) view).collapse();
                return;
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {

    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the previous track and its views stay as they were.
        if (music != null) {
            // The value from getTrackNumber sets both the seek range and the total-time label.
            progressBar.setMax(music.getTrackNumber());
            totalTimeView.setText(MusicUtil.formatTime(music.getTrackNumber()));
            // Invalid tracks disable seeking and put the thumb back at zero; valid tracks turn
            // seeking back on.
            if (!music.isValid()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            leftView.setSelected(music.isActive());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            // Stored before bindExtra runs, so subclasses see the new track both as the argument
            // and in the field.
            currentMusic = music;
            bindExtra(music);
        }
    }

    /**
     * Default bottom color is a fixed ARGB value that does not depend on the skin; subclasses may
     * override it.
     */
    protected int getBottomBackgroundColor(SkinAttributes attributes) {
        return 0x33000000;
    }

    protected boolean isDarkTheme(SkinAttributes attributes) {
        return attributes.isDarkTheme();
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Only user drags seek. Programmatic setProgress calls from onProgress also reach this
        // listener, and this check stops them from seeking.
        if (!fromUser) {
            return;
        }
        // Seeks on every change during a drag, not only on release, and only when a track is
        // loaded whose music id is not -1.
        if (currentMusic != null && currentMusic.getMusicId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id == R.id.main_control_previous) {
            AudioController.getInstance().playPrevious();
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            // Any other clickable view, which here means the album art, title or artist, opens
            // MusicPlayActivity.
            AndroidUtil.start(activity, MusicPlayActivity.class);
        }
    }

    protected abstract void bindExtra(Music music);

    @Override
    public void onResume() {
        super.onResume();
        // Pulls the current position on resume so the bar and clock are current without waiting
        // for the next progress callback.
        onProgress(AudioController.getInstance().getPlayPosition());
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Each recognized tag returns true. This tag and itemTextExtraColor differ only in the
        // color source: TextViews get the color as text, ImageViews get it as a tint, and
        // clickable images also get a transparent background that shows a pressed color.
        if ("itemTextColor".equals(tag)) {
            int textColor = ThemeColors.getTextColor(isDarkTheme(skinAttributes));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList(((ImageView) view), ColorStateList.valueOf(textColor));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, ThemeColors.getPressedColor(isDarkTheme(skinAttributes))));
                }
            }
            return true;
        }
        if ("itemTextExtraColor".equals(tag)) {
            int textColor = ThemeColors.getExtraTextColor(isDarkTheme(skinAttributes));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(textColor));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, ThemeColors.getPressedColor(isDarkTheme(skinAttributes))));
                }
            }
            return true;
        }
        if ("bottomRootLayout".equals(tag)) {
            view.setBackgroundColor(getBottomBackgroundColor(skinAttributes));
            return true;
        }
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                // The background is a fixed dark or light translucent color and the fill is always
                // the theme color. The thumb uses the theme color on dark themes and white on
                // light ones.
                int bgColor = isDarkTheme(skinAttributes) ? 0x1A000000 : 0x33FFFFFF;
                int progressColor = isDarkTheme(skinAttributes) ? skinAttributes.getThemeColor() : 0xffffffff;
                SeekBar seekBar = ((SeekBar) view);
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(bgColor, skinAttributes.getThemeColor(), 4));
                seekBar.setThumbColor(progressColor);
            }
            return true;
        }
        if ("favoriteIcon".equals(tag)) {
            int textColor = ThemeColors.getTextColor(isDarkTheme(skinAttributes));
            // The view is cast to ImageView without a check, so anything tagged favoriteIcon must
            // be an ImageView. Its tint pairs the text color with a fixed second color through
            // ColorStateUtil.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(textColor, 0xFFFF5A5A));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, ThemeColors.getPressedColor(isDarkTheme(skinAttributes))));
            }
            return true;
        }
        // Tags not handled here fall through to the base fragment.
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        ThemeManager.getInstance().applyTheme(rootView, skinAttributes, this);
    }
}
