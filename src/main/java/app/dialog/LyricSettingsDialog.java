/*
 * Shows a dialog of lyric display settings and writes each change straight to MusicPreferences,
 * then notifies AudioController listeners with a LyricStyleEvent whose flags mark which property
 * changed. onCreateContentView reads the stored values into the seek bar, color picker,
 * auto-scroll box and two button groups, then wires them to this dialog or to lambdas. The static
 * helpers find the open instance through the fragment tag "DialogLyricSetting" that show2 sets, so
 * refreshLyricSettings reaches only a dialog shown that way. The dialog registers with
 * DeskLyricManager when its view is built and unregisters in onDestroy, which keeps the
 * desktop-lyric row in step with the floating window.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;

import app.lyric2.LyricResult;

import permission.FloatWindowPermission;
import permission.FloatWindowPermissionCallback;

import app.event.LyricStyleEvent;

import skin.SkinAttributes;
import skin.ThemeColors;

import selector.ProductGroupManager;

import app.base.BaseDialog;

import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtil;

import app.desklyric.DeskLyricManager;

public class LyricSettingsDialog extends BaseDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeskLyricManager.OnStateChangedListener {
    private TextView adjustText;
    private View deskSelectView;
    private SeekBar seekBar;
    private View rootView;

    /**
     * Computes the mode flag, true only when a lyric is present and its type is 5. If a dialog is
     * attached under its tag, the flag switches that dialog's rows. The flag is returned even when
     * no dialog is found, so callers can reuse it.
     */
    public static boolean refreshLyricSettings(BaseActivity activity, LyricResult musicLyric) {
        boolean isTranslatedLyric = musicLyric != null && musicLyric.getType() == 5;
        LyricSettingsDialog fragment = (LyricSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (fragment != null) {
            fragment.setLyricModeViews(isTranslatedLyric);
        }
        return isTranslatedLyric;
    }

    /**
     * The auto-scroll row shows only when the flag is false, and the color and adjust rows only
     * when it is true. Does nothing before onCreateContentView has set rootView.
     */
    private void setLyricModeViews(boolean isTranslatedLyric) {
        if (this.rootView != null) {
            ViewUtil.setVisible(this.rootView.findViewById(R.id.lyric_auto_scroll_layout), !isTranslatedLyric);
            ViewUtil.setVisible(this.rootView.findViewById(R.id.lyric_color_layout), isTranslatedLyric);
            ViewUtil.setVisible(this.rootView.findViewById(R.id.lyric_adjust_settings), isTranslatedLyric);
        }
    }

    /**
     * Formats a millisecond offset as seconds. 0 uses the "normal" string, -1500 becomes "-1.5s"
     * and 2000 becomes "+2.0s". Negatives already carry their minus sign, so only positives get a
     * plus prefixed.
     */
    private void showOffsetText(int offsetTime) {
        if (this.adjustText != null) {
            if (offsetTime == 0) {
                this.adjustText.setText(R.string.lrc_time_normal);
            } else if (offsetTime < 0) {
                this.adjustText.setText((offsetTime / 1000.0f) + "s");
            } else {
                this.adjustText.setText("+" + (offsetTime / 1000.0f) + "s");
            }
        }
    }

    /**
     * Writes the size and fires a size-only event only when the size differs from the stored
     * value, so repeated callbacks at the same step send no duplicate events.
     */
    private static void setLyricSize(int size) {
        if (size != MusicPreferences.getInstance().getLyricTextSize()) {
            MusicPreferences.getInstance().setLyricTextSize(size);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(true, false, false, false, false));
        }
    }

    /**
     * Passes the mode flag through the fragment arguments under the key "TimestampError", which
     * onCreateContentView reads back. The tag given to show is the one refreshLyricSettings
     * searches for.
     */
    public static void show2(BaseActivity activity, boolean isTranslatedMusicLyric) {
        LyricSettingsDialog fragment = new LyricSettingsDialog();
        Bundle args = new Bundle();
        args.putBoolean("TimestampError", isTranslatedMusicLyric);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    /** Opens the settings for the lyric shown in lyricView (flag: a lyric with times). */
    public static void showSettings(BaseActivity activity, LyricView lyricView) {
        show2(activity, lyricView.hasLyric() && lyricView.getRenderer().getLyricData().isTimed());
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so setLyricModeViews can find rows later, and every lookup below depends
        // on this inflate happening first.
        this.rootView = inflater.inflate(R.layout.dialog_lyric_setting, null);
        View lyricSmall = this.rootView.findViewById(R.id.lyric_size_minus);
        ViewUtil.setPadding(lyricSmall, DensityUtils.dpToPx(this.activity, 8.0f));
        lyricSmall.setOnClickListener(this);
        View lyricLarge = this.rootView.findViewById(R.id.lyric_size_plus);
        ViewUtil.setPadding(lyricLarge, DensityUtils.dpToPx(this.activity, 6.0f));
        lyricLarge.setOnClickListener(this);
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.lyric_seek_bar);
        int lyricSize = MusicPreferences.getInstance().getLyricTextSize();
        // progress 0..8 maps to lyric text sizes 14..22
        this.seekBar.setMax(8);
        // Only stored sizes from 14 to 22 map onto the 0..8 range; for example, size 17 gives
        // progress 3.
        this.seekBar.setProgress(lyricSize - 14);
        this.seekBar.setOnSeekBarChangeListener(this);
        ColorSelectView colorSelectView = (ColorSelectView) this.rootView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(MusicPreferences.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);
        this.deskSelectView = this.rootView.findViewById(R.id.lyric_desk_select);
        this.deskSelectView.setOnClickListener(this);
        SelectBox scrollSelect = (SelectBox) this.rootView.findViewById(R.id.lyric_auto_scroll_select);
        scrollSelect.setSelected(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        // Toggling stores the new state under "lyric_auto_scroll", shows a toast for it and sends
        // an event with only the third flag set.
        scrollSelect.setOnSelectChangedListener((selectBox, oldState, newState) -> {
            ToastUtil.showToast(this.activity, newState ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            MusicPreferences.getInstance().putBoolean("lyric_auto_scroll", newState);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, true, false, false));
        });
        this.adjustText = (TextView) this.rootView.findViewById(R.id.lyric_adjust_text);
        this.rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        // 8 is View.GONE, so the feedback row is hidden.
        this.rootView.findViewById(R.id.lyric_feedback).setVisibility(8);
        LinearLayout alignLayout = (LinearLayout) this.rootView.findViewById(R.id.lyric_align_layout);
        int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
        // Both button groups are initialized from the same alignLayout and told apart by tag.
        // "alignButton" children select the alignment, stored under "lyric_align" with default 1.
        // The listener saves the position and sends an event with only the fourth flag set.
        ProductGroupManager alignGroupManager = new ProductGroupManager();
        alignGroupManager.init(alignLayout, "alignButton");
        alignGroupManager.setSelectedIndex(align);
        alignGroupManager.setOnSelectListener((v, position) -> {
            MusicPreferences.getInstance().putInt("lyric_align", position);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, false, true, false));
            return true;
        });
        // "typefaceButton" children in the same layout select the style, default 0, and their
        // listener sets only the fifth flag. Both listeners return true after saving.
        int style = MusicPreferences.getInstance().getInt("lyric_style", 0);
        ProductGroupManager styleGroupManager = new ProductGroupManager();
        styleGroupManager.init(alignLayout, "typefaceButton");
        styleGroupManager.setSelectedIndex(style);
        styleGroupManager.setOnSelectListener((v, position) -> {
            MusicPreferences.getInstance().putInt("lyric_style", position);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, false, false, true));
            return true;
        });
        // The initial desktop-lyric state comes from preferences. Later changes arrive through
        // onFloatWindowStateChanged.
        ViewUtil.setSelectedState(this.deskSelectView, MusicPreferences.getInstance().isShowDesktopLyrics());
        // Requires the arguments set by show2, and rootView must already be assigned for the rows
        // to switch.
        setLyricModeViews(getArguments().getBoolean("TimestampError"));
        // Fills the offset text once at build time from the current track, the same way a track
        // change does.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Paired with removeListener in onDestroy.
        DeskLyricManager.getInstance().addListener(this);
        return this.rootView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Turns off the dialog's swipe handling for the length of a drag. onStopTrackingTouch
        // turns it back on.
        setSwipeEnabled(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setSwipeEnabled(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Shows the track's getCoverIndex value as the offset in milliseconds, so music must be
        // non-null.
        showOffsetText(music.getCoverIndex());
    }

    @Override
    public void onColorChanged(int color) {
        MusicPreferences.getInstance().setLyricColor(color);
        // Only the second flag is set, marking a color change.
        AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, true, false, false, false));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write a size. Progress p maps to size p + 14, so p = 5 stores 19.
        if (fromUser) {
            int textSize = progress + 14;
            setLyricSize(textSize);
        }
    }

    @Override
    public void onFloatingStateChanged(boolean isShow) {
    }

    @Override
    public void onFloatWindowStateChanged(boolean isShow) {
        // Guards against callbacks that arrive before the view is built. The row's selected state
        // mirrors whether the window is shown.
        if (this.deskSelectView != null) {
            ViewUtil.setSelectedState(this.deskSelectView, isShow);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lyric_desk_select) {
            // An unselected row means the desktop lyric is off, so a tap turns it on. Without
            // overlay permission, the tap requests it with request code 15, which onResume checks
            // later. A tap on a selected row turns the lyric off. The row's selected state is
            // changed by onFloatWindowStateChanged, not here.
            if (!view.isSelected()) {
                if (!FloatWindowPermission.hasPermission(getContext())) {
                    FloatWindowPermission.requestPermission(this.activity, ((BMusicActivity) this.activity).getString(R.string.float_window_permission_tip), 15);
                    return;
                } else {
                    DeskLyricManager.getInstance().setVisible(true);
                    return;
                }
            }
            DeskLyricManager.getInstance().setVisible(false);
            return;
        }
        if (view.getId() == R.id.lyric_adjust_settings) {
            // The dialog closes before it opens the adjust dialog, which is shown with no tag.
            dismiss();
            LyricAdjustDialog.newInstance().show(getFragmentManager(), (String) null);
            return;
        }
        if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getFragmentManager(), (String) null);
            return;
        }
        if (view.getId() == R.id.lyric_size_minus) {
            int progress = this.seekBar.getProgress();
            // At progress 0 (size 14) the minus button does nothing. Otherwise the new size is (p
            // - 1) + 14 = p + 13; for example, p = 3 gives progress 2 and size 16. The size is
            // stored directly because onProgressChanged ignores changes not flagged fromUser.
            if (progress > 0) {
                this.seekBar.setProgress(progress - 1);
                setLyricSize(progress + 13);
                return;
            }
            return;
        }
        if (view.getId() == R.id.lyric_size_plus) {
            int progress2 = this.seekBar.getProgress();
            // Stops at the maximum of 8 (size 22). The new size is (p + 1) + 14 = p + 15; for
            // example, p = 3 gives progress 4 and size 18.
            if (progress2 < this.seekBar.getMax()) {
                this.seekBar.setProgress(progress2 + 1);
                setLyricSize(progress2 + 15);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateContentView before the superclass teardown.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the dialog resumes, including on return from the permission screen.
        // Request code 15 matches the one used in onClick, and a granted result shows the desktop
        // lyric.
        FloatWindowPermission.checkResult(this.activity, 15, new FloatWindowPermissionCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    DeskLyricManager.getInstance().setVisible(true);
                }
            }
        });
    }

    @Override
    public boolean applySkin(SkinAttributes attributes, Object tag, View view) {
        // Matches skin tags on views of this layout. Each handled tag returns true, and unknown
        // tags fall through to the superclass.
        if ("lyricSettingsSeek".equals(tag)) {
            SeekBar seekBar = (SeekBar) view;
            // The seek track is built from the background and accent colors, and the thumb takes
            // the accent color.
            seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(attributes.getBackgroundColor(), attributes.getAccentColor(), 8));
            seekBar.setThumbColor(attributes.getAccentColor());
            return true;
        }
        if ("dialogSelectBox".equals(tag)) {
            // Select boxes get a selector tint from the normal, accent and disabled colors, each
            // picked for a dark or light skin.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectorColor(ThemeColors.getNormalColor(attributes.isDark()), attributes.getAccentColor(), ThemeColors.getDisabledColor(attributes.isDark())));
            return true;
        }
        if ("alignButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createSelectorColor(ThemeColors.getNormalColor(attributes.isDark()), attributes.getAccentColor(), ThemeColors.getDisabledColor(attributes.isDark())));
            // Align buttons use the same tint and also get a selector background built from the
            // skin background color.
            ViewUtil.setBackground(view, DrawableUtils.createSelector(0, attributes.getBackgroundColor()));
            return true;
        }
        if ("typefaceButton".equals(tag)) {
            ((TextView) view).setTextColor(ColorStateUtil.createSelectorColor(ThemeColors.getNormalColor(attributes.isDark()), attributes.getAccentColor(), ThemeColors.getDisabledColor(attributes.isDark())));
            // Typeface buttons tint their text the same way and sit on a rounded background with a
            // 4dp radius.
            ViewUtil.setBackground(view, DrawableUtils.createRoundedDrawable(0, attributes.getBackgroundColor(), DensityUtils.dpToPx(view.getContext(), 4.0f)));
            return true;
        }
        if ("dialogSizeBtn".equals(tag)) {
            int color = attributes.getTextColor();
            // 102 of 255 is 40% alpha, so the size buttons pair the text color with a faded copy
            // of it.
            int alphaColor = ColorUtils.setAlphaComponent(color, 102);
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateUtil.createColorStateList(color, alphaColor));
            return true;
        }
        return super.applySkin(attributes, tag, view);
    }
}
