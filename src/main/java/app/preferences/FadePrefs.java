/*
 * Binds the settings screen's fade controls to the audio controller's equalizer settings: a
 * volume-fade switch, gapless and cross-fade switches that switch each other off, and a cross-fade
 * duration slider. The constructor looks up the views, registers this object as the listener on
 * each, and seeds the slider from the stored "fade_duration" value. Switch changes are written
 * straight to the equalizer settings. The slider label updates on every progress change, but the
 * duration is stored only when the user drags the slider. While the thumb is being dragged, the
 * enclosing scroll view is told not to intercept touches.
 */
package app.preferences;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;

import skin.SkinAttributes;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtil;

public class FadePrefs extends BasePreferenceController implements PreferenceItemView.OnPreferenceChangedListener, SeekBar.OnSeekBarChangeListener {
    private final ScrollView scrollView;
    private final PreferenceItemView gaplessItem;
    private final PreferenceItemView crossFadeItem;
    private final View fadeSeekLayout;
    private final TextView fadeSeekText;
    private final SeekBar fadeSeekBar;
    private final String secondsText;

    public FadePrefs(BaseActivity activity) {
        super(activity);
        scrollView = (ScrollView) activity.findViewById(R.id.setting_scroll_view);
        secondsText = activity.getString(R.string.seconds);
        PreferenceItemView volumeFadeItem = (PreferenceItemView) activity.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);
        fadeSeekLayout = activity.findViewById(R.id.preference_fade_seek_layout);
        fadeSeekText = (TextView) activity.findViewById(R.id.preference_fade_seek_text);
        fadeSeekBar = (SeekBar) activity.findViewById(R.id.preference_fade_seek_bar);
        // A max of 11 combined with the +1 in onProgressChanged gives a range of 1 to 12 seconds.
        fadeSeekBar.setMax(11);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        // Converts the stored milliseconds to a slider position, so the default 6000 gives 6000 /
        // 1000 - 1 = 5, which displays as 6 seconds.
        fadeSeekBar.setProgress(MusicPreferences.getInstance().getInt("fade_duration", 6000) / 1000 - 1);
        gaplessItem = (PreferenceItemView) activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setDefaultValue(false);
        gaplessItem.setOnPreferenceChangedListener(this);
        crossFadeItem = (PreferenceItemView) activity.findViewById(R.id.preference_cross_fade);
        crossFadeItem.setOnPreferenceChangedListener(this);
        // The duration slider is shown only while cross-fade is selected.
        ViewUtil.setGone(fadeSeekLayout, !crossFadeItem.isSelected());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the scroll view from taking over drags on the slider; onStopTrackingTouch releases
        // this again.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean selected) {
        if (preferenceItemView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().getEqualizerSettings().setVolumeFade(selected);
        } else if (preferenceItemView.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().getEqualizerSettings().setGapless(selected);
            // Any change to gapless unchecks cross-fade, whether gapless was turned on or off, and
            // then the slider visibility is checked again.
            crossFadeItem.setChecked(false);
            ViewUtil.setGone(fadeSeekLayout, !crossFadeItem.isSelected());
        } else if (preferenceItemView.getId() == R.id.preference_cross_fade) {
            AudioController.getInstance().getEqualizerSettings().setCrossFade(selected);
            // Mirrors the gapless branch, so at most one of the two switches stays checked after a
            // change.
            gaplessItem.setChecked(false);
            ViewUtil.setGone(fadeSeekLayout, !crossFadeItem.isSelected());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0..11 maps to 1..12 seconds; for example, progress 5 shows "6" followed by the
        // seconds string and stores 6000 ms.
        int duration = progress + 1;
        fadeSeekText.setText(duration + secondsText);
        // Programmatic progress changes only refresh the label, so loading the stored value never
        // writes it back.
        if (fromUser) {
            AudioController.getInstance().getEqualizerSettings().setFadeDuration(duration * 1000);
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        fadeSeekBar.setThumbColor(skinAttributes.getThemeColor());
        // The track background is a translucent dark tint on dark themes and a translucent light
        // tint otherwise; the filled part uses the theme color.
        fadeSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(skinAttributes.isDarkTheme() ? 0x1A000000 : 0x26FFFFFF,
                skinAttributes.getThemeColor(), DensityUtils.dpToPx(activity, 16.0f)));
    }
}
