/*
 * Lets the user set two replay-gain preamp values, one for tracks with a tag and one for tracks
 * without, each on a seek bar spanning -15 to +15 dB. On creation the stored preferences are
 * mapped to bar positions with MathUtils.toProgress, scaled by each bar's max. Moving a bar
 * updates its label. OK converts both positions back to decibels, saves them together and pushes
 * them to the audio engine. Reset only moves both bars to the middle, and nothing is saved until
 * OK.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.SeekBar;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;

import app.dialog.builder.MusicPreferences;

import java.util.HashMap;
import java.util.Map;

import skin.SkinAttributes;

import app.math.MathUtils;

import app.base.BaseDialog2;

import util.DrawableUtils;

public class ReplayGainPreampDialog extends BaseDialog2 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView withTagText;
    private TextView withoutTagText;
    private SeekBar withTagSeekBar;
    private SeekBar withoutTagSeekBar;

    public static ReplayGainPreampDialog newInstance() {
        return new ReplayGainPreampDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = (TextView) view.findViewById(R.id.with_tag_text);
        withoutTagText = (TextView) view.findViewById(R.id.without_tag_text);
        withTagSeekBar = (SeekBar) view.findViewById(R.id.with_tag_seek);
        withTagSeekBar.setOnSeekBarChangeListener(this);
        withoutTagSeekBar = (SeekBar) view.findViewById(R.id.without_tag_seek);
        withoutTagSeekBar.setOnSeekBarChangeListener(this);

        // toProgress gives a fraction of the -15..15 range; it is scaled by the bar's max and
        // rounded to an int position.
        float progress = MathUtils.toProgress(-15f, 15f, MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f));
        withTagSeekBar.setProgress(Math.round(progress * withTagSeekBar.getMax()), false);
        progress = MathUtils.toProgress(-15f, 15f, MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f));
        withoutTagSeekBar.setProgress(Math.round(progress * withoutTagSeekBar.getMax()), false);

        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applySkin(SkinAttributes skinAttributes, Object tag, View view) {
        // Seek bars get an accent thumb and a main/accent progress drawable; tagged buttons get
        // accent text on a selector background.
        if ("dialogSeekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                // 滑动条颜色
                seekBar.setThumbColor(skinAttributes.getAccentColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(skinAttributes.getMainColor(),
                        skinAttributes.getAccentColor(), 4));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skinAttributes.getAccentColor());
                view.setBackground(
                        DrawableUtils.createSelector(Color.TRANSPARENT, skinAttributes.getMainColor()));
            }
            return true;
        }
        return super.applySkin(skinAttributes, tag, view);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean touch) {
        // Converts the integer position back to a fraction of the bar's length before mapping it
        // to decibels.
        float preamp = (float)progress/seekBar.getMax();
        preamp = MathUtils.fromProgress(-15f, 15f, preamp);
        // Keeps one decimal for display: 3.04 becomes round(30.4)=30, then 3.0, shown as "+3.0dB";
        // -2.46 becomes -2.5, shown as "-2.5dB"; zero gets no plus sign and shows "0.0dB".
        preamp = Math.round(preamp * 10)/10.0f;
        String text = (preamp > 0 ? "+" : "")+preamp+"dB";
        // Reference comparison picks the label that belongs to the bar that moved.
        if (seekBar == withTagSeekBar) {
            withTagText.setText(text);
        } else if (seekBar == withoutTagSeekBar) {
            withoutTagText.setText(text);
        }
    }

    /**
     * Required by the listener interface; touch start and stop need no handling here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_cancel:
                dismiss();
                break;

            case R.id.dialog_button_ok:
                // These values skip the one-decimal rounding of the labels, so the saved number
                // can be finer than what was shown.
                float preampWithTag = progressToDb(withTagSeekBar);
                float preampWithoutTag = progressToDb(withoutTagSeekBar);

                Map<String, Float> map = new HashMap<>();
                map.put("preamp_with_tag", preampWithTag);
                map.put("preamp_without_tag", preampWithoutTag);
                // Both keys are written in one putAll call.
                MusicPreferences.getInstance().putAll(map);

                AudioController.getInstance().applyEffect(effectEditor -> {
                    // The first setter's result is kept in a local so that the second setter
                    // always runs; writing the two calls inside one || would skip the second
                    // whenever the first returned true. The lambda returns true if either value
                    // changed.
                    boolean change = effectEditor.setPreampWithTag(preampWithTag);
                    return effectEditor.setPreampWithoutTag(preampWithoutTag) || change;
                }, false);
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Half of max is the middle of the bar; only the bars move, and the preferences
                // stay as they are until OK.
                withTagSeekBar.setProgress(withTagSeekBar.getMax()/2);
                withoutTagSeekBar.setProgress(withoutTagSeekBar.getMax()/2);
                break;
        }
    }

    /**
     * Same mapping as onProgressChanged but without rounding; used for the values that OK saves.
     */
    private float progressToDb(SeekBar seekBar) {
        float preamp = (float)seekBar.getProgress()/seekBar.getMax();
        return MathUtils.fromProgress(-15f, 15f, preamp);
    }
}
