/*
 * Lets the user pick a shake sensitivity with a seek bar, minus and plus buttons, a reset button
 * and an OK button. The stored level is a fraction of the seek bar's maximum: onCreateView turns
 * it into a progress value, and OK turns the progress back into a fraction. Saving writes the
 * level to MusicPreferences and ShakeDetector, then posts a ShakeLevelEvent. The label always
 * shows progress plus one.
 */
package app.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.ShakeDetector;
import app.dialog.builder.MusicPreferences;

import skin.SkinAttributes;

import app.base.BaseDialog2;

import util.DrawableUtils;
import util.ViewUtil;

public class ShakeLevelDialog extends BaseDialog2 implements View.OnClickListener,
    com.prisario.music.view.SeekBar.OnSeekListener {
    private TextView levelText;
    private com.prisario.music.view.SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * The level is saved to preferences, then applied to the detector, and only then announced by
     * posting the event through the activity.
     */
    private void saveShakeLevel(float level) {
        MusicPreferences.getInstance().setShakeLevel(level);
        ShakeDetector.getInstance().setLevel(level);
        activity.post(new ShakeLevelEvent());
    }

    @Override
    public void onStartTrackingTouch(com.prisario.music.view.SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(com.prisario.music.view.SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(com.prisario.music.view.SeekBar seekBar, int progress, boolean fromUser) {
        // The label is one-based, so progress 0 reads "1" and a maximum of 10 reads "11".
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                // The progress is converted to a fraction of the maximum, so progress 3 of 10
                // saves 0.3. Nothing is saved until OK is pressed.
                saveShakeLevel((float) seekBar.getProgress() / seekBar.getMax());
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Reset moves the bar to half of the maximum, truncated: 10 gives 5 and 9 gives 4.
                // The level is not saved.
                seekBar.setProgress((int) ((float) seekBar.getMax() * 0.5F), false);
                break;
            case R.id.shake_level_minus: {
                // Progress is clamped at 0, so minus does nothing at the bottom of the range.
                int progress = Math.max(0, seekBar.getProgress() - 1);
                seekBar.setProgress(progress, false);
                break;
            }
            case R.id.shake_level_plus: {
                // Progress is clamped at the maximum, so plus does nothing at the top of the
                // range.
                int progress = Math.min(seekBar.getMax(), seekBar.getProgress() + 1);
                seekBar.setProgress(progress, false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float level = MusicPreferences.getInstance().getShakeLevel();
        // The stored fraction is scaled back to progress and truncated, so 0.3 with a maximum of
        // 10 restores 3.
        seekBar.setProgress((int) (seekBar.getMax() * level), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttribute, Object tag, View view) {
        // Themed image buttons are tinted with the main color over a ripple background. Any tagged
        // view that is not an ImageView is still reported as handled.
        if ("dialogImageThemeButton".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(skinAttribute.getMainColor()));
                ViewUtil.setBackground(imageView, DrawableUtils.createRipple(Color.TRANSPARENT, skinAttribute.getBgColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(tag)) {
            if (view instanceof com.prisario.music.view.SeekBar) {
                com.prisario.music.view.SeekBar seekBar = (com.prisario.music.view.SeekBar) view;
                seekBar.setThumbColor(skinAttribute.getMainColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(skinAttribute.getBgColor(),
                    skinAttribute.getMainColor(), 4));
            }
            return true;
        } else {
            return super.applySkin(skinAttribute, tag, view);
        }
    }

    /**
     * Carries no data; posting it is itself the signal that the shake level changed.
     */
    public static class ShakeLevelEvent {
    }
}
