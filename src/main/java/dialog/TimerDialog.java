/*
 * Shows two seek bars for speed and pitch, starting from EffectUtil's default event. While a bar
 * is dragged, only the labels change. Releasing a bar or pressing reset calls apply, which turns
 * both positions into multipliers with EffectUtil.toMultiplier. apply stores the pitch in
 * MusicPreferences, sets the speed on AudioController and sends the raw fractions to its
 * listeners.
 */
package dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.audio.AudioController;
import app.base.BaseDialog;
import app.dialog.builder.MusicPreferences;
import audio.EffectUtil;

import free.mediaplayer.mp3.audio.music.R;

/**
 * The player's tempo dialog: playback speed and pitch from half to double, reset to normal.
 * Changes apply at once and are told to the screens as an EffectUtil.EffectChangedEvent.
 */
public class TimerDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener {
    /**
     * A bar position divided by STEPS gives a fraction from 0 to 1, e.g. position 75 gives 0.75.
     */
    private static final int STEPS = 100;
    private SeekBar speedBar;
    private SeekBar pitchBar;
    private TextView speedText;
    private TextView pitchText;

    public static TimerDialog newInstance() {
        return new TimerDialog();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_play_tempo, container, false);
        speedText = view.findViewById(R.id.tempo_speed_text);
        pitchText = view.findViewById(R.id.tempo_pitch_text);
        speedBar = view.findViewById(R.id.tempo_speed_bar);
        pitchBar = view.findViewById(R.id.tempo_pitch_bar);
        EffectUtil.EffectChangedEvent event = EffectUtil.createDefaultEvent();
        speedBar.setMax(STEPS);
        pitchBar.setMax(STEPS);
        // The event's values are read as fractions on the same 0-1 scale, so multiplying by STEPS
        // puts each thumb back where it was.
        speedBar.setProgress(Math.round(event.getSpeed() * STEPS));
        pitchBar.setProgress(Math.round(event.getPitch() * STEPS));
        speedBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.tempo_reset).setOnClickListener(v -> {
            // Position 50 is the fraction 0.5, the middle of the bar. apply is called directly
            // because setting progress in code never reaches onStopTrackingTouch.
            speedBar.setProgress(STEPS / 2);
            pitchBar.setProgress(STEPS / 2);
            apply();
        });
        updateTexts();
        return view;
    }

    private void updateTexts() {
        speedText.setText(EffectUtil.formatSpeed(speedBar.getProgress() / (float) STEPS));
        // Pitch is formatted with the same formatSpeed call as speed.
        pitchText.setText(EffectUtil.formatSpeed(pitchBar.getProgress() / (float) STEPS));
    }

    private void apply() {
        float speed = speedBar.getProgress() / (float) STEPS;
        float pitch = pitchBar.getProgress() / (float) STEPS;
        MusicPreferences.getInstance().setPlayPitch(EffectUtil.toMultiplier(pitch));
        AudioController.getInstance().setSpeed(EffectUtil.toMultiplier(speed));
        AudioController.getInstance().notifyListeners(new EffectUtil.EffectChangedEvent(speed, pitch));
        updateTexts();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags refresh the labels here. A change made in code by reset relies on apply
        // to update them.
        if (fromUser) {
            updateTexts();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Effects are applied once per drag, when the thumb is released, not on every step.
        apply();
    }
}
