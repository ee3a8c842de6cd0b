/*
 * A full-screen player for driving, with large controls wired straight to AudioController:
 * play/pause, previous and next, loop and random mode, favorite, the queue, and optional
 * seek-forward/backward buttons. start routes the user through ActivityDriveRemind while the
 * drive-warning preference is set. initView finds the views, sizes the buttons from the
 * show_forward_backward preference and the screen orientation, then copies the controller's
 * current track, play state, mode and position into the UI. After that, base-class callbacks such
 * as onMusicChanged, updateProgress, setPlayPauseSelected, updateModeImage and onMusicListChanged
 * keep the UI current. Updates to the music info pager are deferred through postTask.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.FavoriteAnimator;
import app.dialog.builder.MusicPreferences;
import app.dialog.builder.MusicShareHelper;

import app.audio.MusicUtil;
import app.audio.AudioController;

import app.playmode.PlayMode;
import app.playmode.PlayModeIcons;

import app.event.QueueChangedEvent;

import util.ViewUtil;
import util.StatusBarUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.StringUtil;
import util.ColorStateUtil;

import ui.MusicInfoPager;

import skin.SkinAttributes;

import base.BaseFragment;

import task.TaskQueue.NamedRunnable;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

   private MusicInfoPager musicInfoAdapter;
   /**
    * The last track passed to onMusicChanged. It is compared against the next one to decide
    * whether progress must be reset, and it is the track the favorite button toggles.
    */
   private Music currentMusic;

   private SeekBar progressBar;
   private TextView currTimeView;
   private TextView totalTimeView;
   private ImageView playPauseButton;
   private ImageView leftButton;
   private ImageView rightButton;
   private ImageView favoriteButton;

   public static void start(Context context) {
      // While the warning preference is on, the reminder screen opens instead. That screen clears
      // the preference and then opens this activity.
      if (MusicPreferences.getInstance().isDriveWarning()) {
         AndroidUtil.start(context, ActivityDriveRemind.class);
      } else {
         AndroidUtil.start(context, ActivityDriveMode.class);
      }
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_drive_mode;
   }

   @Override
   protected boolean initData(Bundle savedInstanceState) {
      // The status bar is made translucent and the screen kept on before the base setup runs.
      StatusBarUtil.setTranslucent(this, true);
      MusicShareHelper.setKeepScreenOn(this, true);
      return super.initData(savedInstanceState);
   }

   @Override
   protected void initView(View rootView, Bundle savedInstanceState) {
      playPauseButton = rootView.findViewById(R.id.drive_mode_play_pause);
      leftButton = rootView.findViewById(R.id.drive_mode_left);
      rightButton = rootView.findViewById(R.id.drive_mode_right);
      favoriteButton = rootView.findViewById(R.id.drive_mode_favorite);
      progressBar = rootView.findViewById(R.id.drive_mode_progress);
      progressBar.setOnSeekBarChangeListener(this);
      currTimeView = rootView.findViewById(R.id.drive_mode_curr_time);
      totalTimeView = rootView.findViewById(R.id.drive_mode_total_time);
      musicInfoAdapter = new MusicInfoPager((LoopViewPager) rootView.findViewById(R.id.music_info_pager));
      rootView.findViewById(R.id.drive_mode_close).setOnClickListener(this);
      rootView.findViewById(R.id.drive_mode_queue).setOnClickListener(this);
      rootView.findViewById(R.id.drive_mode_previous).setOnClickListener(this);
      rootView.findViewById(R.id.drive_mode_next).setOnClickListener(this);
      playPauseButton.setOnClickListener(this);
      leftButton.setOnClickListener(this);
      rightButton.setOnClickListener(this);
      favoriteButton.setOnClickListener(this);
      ImageView previousButton = rootView.findViewById(R.id.drive_mode_previous);
      ImageView nextButton = rootView.findViewById(R.id.drive_mode_next);
      // The same preference is read again in applySkin, so the button layout and the button
      // styling follow one setting.
      boolean showForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
      if (showForwardBackward) {
         ImageView forwardButton = rootView.findViewById(R.id.drive_mode_forward);
         forwardButton.setImageResource(MusicUtil.getForwardIcon());
         forwardButton.setOnClickListener(this);
         ImageView backwardButton = rootView.findViewById(R.id.drive_mode_backward);
         backwardButton.setImageResource(MusicUtil.getBackwardIcon());
         backwardButton.setOnClickListener(this);
      } else {
         // Without the seek buttons, the three remaining controls are enlarged. In portrait they
         // are 88dp squares, with 24dp padding on previous/next and 2dp on play/pause. In
         // landscape they use dimension resources, and play/pause gets no padding.
         rootView.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
         rootView.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);
         if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewSizeDp(previousButton, 88, 24, 24, 24, 24);
            setViewSizeDp(playPauseButton, 88, 2, 2, 2, 2);
            setViewSizeDp(nextButton, 88, 24, 24, 24, 24);
         } else {
            int landscapeSize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
            int landscapePadding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
            setViewSizePx(previousButton, landscapeSize, landscapePadding, landscapePadding, landscapePadding, landscapePadding);
            setViewSizePx(playPauseButton, landscapeSize, 0, 0, 0, 0);
            setViewSizePx(nextButton, landscapeSize, landscapePadding, landscapePadding, landscapePadding, landscapePadding);

         }
      }
      // These sync calls come after every view and the pager are assigned, because each of them
      // writes to those fields.
      onMusicListChanged();
      onMusicChanged(AudioController.getInstance().getCurrentMusic());
      setPlayPauseSelected(AudioController.getInstance().isPlaying());
      updateModeImage();
      updateProgress(AudioController.getInstance().getPlayPosition());
   }

   /**
    * Converts the size and each padding value from dp to pixels, then applies them through
    * setViewSizePx.
    */
   private void setViewSizeDp(View view, int sizeDp, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
      setViewSizePx(view, DensityUtils.dp2px(this, sizeDp), DensityUtils.dp2px(this, paddingLeft), DensityUtils.dp2px(this, paddingTop), DensityUtils.dp2px(this, paddingRight), DensityUtils.dp2px(this, paddingBottom));
   }

   private void setViewSizePx(View view, int sizePx, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      // The view is made square only if it already has layout params. Padding is applied in either
      // case.
      if (layoutParams != null) {
         layoutParams.height = layoutParams.width = sizePx;
         view.setLayoutParams(layoutParams);
      }
      view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Only changes flagged as coming from the user seek the player. Changes not flagged that
      // way, such as progress set from updateProgress, are ignored here.
      if (fromUser) {
         AudioController.getInstance().seekTo(progress, false);
      }
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // When the drag ends, the bar is re-synced to the controller's real position.
      updateProgress(AudioController.getInstance().getPlayPosition());
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.drive_mode_close:
            onBackPressed();
            break;
         case R.id.drive_mode_queue:
            ActivityPlayQueue.start(this);
            break;
         case R.id.drive_mode_next:
            AudioController.getInstance().playNext();
            break;
         case R.id.drive_mode_previous:
            AudioController.getInstance().playPrevious();
            break;
         case R.id.drive_mode_play_pause:
            AudioController.getInstance().playOrPause();
            break;
         case R.id.drive_mode_left:
            // The left button steps through loop modes and the right one through random modes.
            // updateModeImage later redraws both.
            AudioController.getInstance().setAudioMode(PlayModeIcons.nextLoopMode());
            break;
         case R.id.drive_mode_right:
            AudioController.getInstance().setAudioMode(PlayModeIcons.nextRandomMode());
            break;
         case R.id.drive_mode_forward:
            AudioController.getInstance().seekBy(MusicUtil.getForwardStep(), false);
            break;
         case R.id.drive_mode_backward:
            AudioController.getInstance().seekBy(MusicUtil.getBackwardStep(), false);
            break;
         case R.id.drive_mode_favorite:
            // The favorite animation plays only when toggleFavorite returns true.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
               FavoriteAnimator.getInstance().play(v);
            }
            break;
      }
   }

   @Override
   public void setPlayPauseSelected(boolean playing) {
      playPauseButton.setSelected(playing);
   }

   @Override
   public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
      if ("seekBar".equals(tag)) {
         SeekBar seekBar = (SeekBar) view;
         seekBar.setThumbColor(attributes.getThemeColor());
         // The track color depends on whether the skin is light or dark, while the progress color
         // and the thumb both use the theme color.
         seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(attributes.isLight() ? 0x26000000 : 0x80FFFFFF, attributes.getThemeColor(), 20));
         return true;
      } else if ("playPauseButton".equals(tag)) {
         ImageView imageView = (ImageView) view;
         // The two colors are the icon color and that same color at alpha 204 (255 × 0.8,
         // truncated).
         ImageViewCompat.setImageTintList(imageView, ColorStateUtil.createColorStateList(attributes.getIconColor(), ColorUtils.setAlphaComponent(attributes.getIconColor(), (int) (255 * 0.8F))));
         return true;
      } else if ("controlButton".equals(tag)) {
         ImageView imageView = (ImageView) view;
         imageView.setColorFilter(attributes.getIconColor());
         boolean showForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
         // Without the seek buttons, controls get a faint translucent fill behind the ripple. With
         // them, the fill is transparent and the icons are tinted white (-1 is 0xFFFFFFFF).
         if (!showForwardBackward) {
            ViewUtil.setBackground(view, DrawableUtils.createRipple(0x10FFFFFF, attributes.getRippleColor()));
         } else {
            ViewUtil.setBackground(view, DrawableUtils.createRipple(0, attributes.getRippleColor()));
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(-1));
         }
         return true;
      } else if ("favorite".equals(tag)) {
         // The tint is applied to favoriteButton, whatever view is passed in. It pairs the icon
         // color with a fixed color for the selected state.
         ImageViewCompat.setImageTintList(favoriteButton, ColorStateUtil.createSelectedColors(attributes.getIconColor(), 0xFFFF5A5A));
         ViewUtil.setBackground(view, DrawableUtils.createRipple(0, attributes.getRippleColor()));
         return true;
      } else if ("modeImage".equals(tag)) {
         ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectedColors(attributes.getExtraTextColor(), attributes.getIconColor()));
         return true;
      } else if ("modeImage2".equals(tag)) {
         ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(attributes.getIconColor()));
         ViewUtil.setBackground(view, DrawableUtils.createRipple(0, attributes.getRippleColor()));
         return true;
      }
      // Unknown tags return false here instead of falling back to the base class, unlike the other
      // activities.
      return false;
   }

   @Override
   public void onMusicListChanged() {
      super.onMusicListChanged();
      // The pager refresh is not run at once. It is posted as a named task through the base class.
      postTask(new NamedRunnable("updateMusicList") {
         @Override
         public void run() {
            musicInfoAdapter.refreshList();
         }
      }, true);
   }

   @Override
   public void onMusicChanged(final Music music) {
      // The music is dereferenced without a null check, so callers must pass a track. For a
      // different track, progress and elapsed time reset to 0, and seeking is enabled only when
      // the music id is not -1. The maximum and total time are refreshed every time.
      boolean sameMusic = StringUtil.isEqual(currentMusic, music);
      currentMusic = music;
      favoriteButton.setSelected(music.isFavorite());
      if (!sameMusic) {
         progressBar.setProgress(0);
         progressBar.setEnabled(music.getMusicId() != -1);
         currTimeView.setText(MusicUtil.formatTime(0L));
      }
      progressBar.setMax((int) music.getDuration());
      totalTimeView.setText(MusicUtil.formatTime(music.getDuration()));
      postTask(new NamedRunnable("updateMusic") {
         @Override
         public void run() {
            musicInfoAdapter.setMusic(music);
         }
      }, true);
   }

   @Override
   public void updateProgress(int currentPosition) {
      currTimeView.setText(MusicUtil.formatTime(currentPosition));
      // While the bar is pressed, only the time text follows playback, so the thumb stays under
      // the user's finger until onStopTrackingTouch re-syncs it.
      if (!progressBar.isPressed()) {
         progressBar.setProgress(currentPosition);
      }
   }

   @Override
   public void updateModeImage() {
      PlayMode audioMode = AudioController.getInstance().getAudioMode();
      leftButton.setImageResource(PlayModeIcons.getLoopIcon(audioMode));
      // The left button shows as selected only for LOOP_ONE, while the right button is always
      // selected. The pager is also told the mode changed.
      leftButton.setSelected(audioMode.getLoopMode() == PlayMode.LOOP_ONE);
      rightButton.setImageResource(PlayModeIcons.getRandomIcon(audioMode));
      rightButton.setSelected(true);
      musicInfoAdapter.onModeChanged();
   }

   /**
    * The fragment is laid over the whole content area and tagged with its simple class name. It is
    * put on the back stack only when show is true, so back can pop it.
    */
   @Override
   public void showFragment(BaseFragment fragment, boolean show, boolean ignoreHide) {
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      fragmentTransaction.add(android.R.id.content, fragment, fragment.getClass().getSimpleName());
      if (show) {
         fragmentTransaction.addToBackStack(null);
      }
      fragmentTransaction.commit();
   }

   @Override
   public void onEvent(Object event) {
      super.onEvent(event);
      // A queue change is handled like a list change, which re-posts the pager refresh.
      if (event instanceof QueueChangedEvent) {
         onMusicListChanged();
      }
   }
}
