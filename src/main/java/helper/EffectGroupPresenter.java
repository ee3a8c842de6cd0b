/*
 * Builds a list header and links its controls to the effect managers. User actions go out through
 * the listener methods. The preset text opens the equalizer screen, the switch and boost button
 * change EqualizerManager, and the seek bar sets VolumeManager's volume. State comes back in
 * through update, given a PresetEvent, and through refreshVolume, which callers can run again.
 */
package helper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import app.equalizer.EqualizerManager;
import app.equalizer.Preset;
import event.PresetEvent;
import free.mediaplayer.mp3.audio.music.R;
import player.VolumeManager;

/**
 * The header of the sound effect group screen: the effects switch, the equalizer preset in use
 * (a tap opens the equalizer), the music volume and the volume boost button.
 */
public class EffectGroupPresenter implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SelectBox.OnSelectChangedListener {
    private final BaseActivity activity;
    private final View header;
    private final TextView presetText;
    private final SelectBox enableBox;
    private final SeekBar volumeSeek;
    private final View boostButton;

    public EffectGroupPresenter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        // Inflated against the list to get its layout params, but not attached; the list places it
        // through getItems.
        header = activity.getLayoutInflater().inflate(R.layout.activity_effect_group_header, recyclerView, false);
        presetText = header.findViewById(R.id.effect_group_preset);
        presetText.setOnClickListener(this);
        enableBox = header.findViewById(R.id.effect_group_enable);
        enableBox.setOnSelectChangedListener(this);
        volumeSeek = header.findViewById(R.id.effect_group_volume);
        volumeSeek.setOnSeekBarChangeListener(this);
        boostButton = header.findViewById(R.id.effect_group_boost);
        boostButton.setOnClickListener(this);
        // Sets the seek bar from the current volume at once; the preset, switch and boost state
        // wait for the first update.
        refreshVolume();
    }

    /** The header view, shown as the list's first row. */
    public View getItems() {
        return header;
    }

    public void update(PresetEvent event) {
        Preset preset = event.getPreset();
        // A preset id of -1 is labelled as off instead of by name.
        presetText.setText(activity.getString(R.string.effect_group_equalizer) + ": "
                + (preset.getId() == -1 ? activity.getString(R.string.effect_group_off) : preset.getName(activity)));
        enableBox.setSelected(EqualizerManager.getInstance().isEnabled());
        boostButton.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
    }

    public void refreshVolume() {
        // Skipped while the user holds the bar, so a refresh does not move the thumb under the
        // finger. For example, a fraction of 0.5 with a maximum of 100 gives progress 50.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (VolumeManager.getInstance().getVolumeFraction() * volumeSeek.getMax()));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == presetText) {
            AndroidUtil.start(activity, ActivityEqualizer.class);
        } else {
            // Only the preset text and the boost button get this listener, so this branch toggles
            // boost. It asks for the opposite of the shown state; the button's selected state
            // itself changes only in update.
            EqualizerManager.getInstance().setVolumeBoostEnabled(!boostButton.isSelected(), true);
        }
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean selected) {
        // Only the user's changes are passed on to EqualizerManager.
        if (byUser) {
            EqualizerManager.getInstance().setEqualizerEnabled(selected, true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Maps progress onto the volume range and rounds: 50 of 100 with a maximum volume of
            // 15 gives 7.5, rounded to 8.
            VolumeManager.getInstance().setVolume(Math.round(progress / (float) seekBar.getMax() * VolumeManager.getInstance().getMaxVolume()));
        }
    }

    /**
     * Required by the listener interface; nothing needs doing when tracking starts or stops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
