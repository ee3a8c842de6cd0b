/*
 * Shows the volume on a bar with its number, and writes the user's drags and volume-key steps back
 * to the AudioManager. The bar's maximum is the maximum volume, so a progress value is a volume
 * step. The fragment listens on the event bus while its view lives and redraws on each
 * VolumeChangeEvent.
 */
package controllerui;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.sleep.AudioManager;
import bus.EventBus;
import bus.Subscribe;
import controller.ControllerFragment;
import event.VolumeChangeEvent;
import free.mediaplayer.mp3.audio.music.R;

/** The volume panel over the video: a bar, which the volume keys move while it is open. */
public class VolumeFragment extends ControllerFragment implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView valueView;

    @Override
    protected int getLayoutId() {
        return R.layout.video_fragment_volume;
    }

    @Override
    protected void initPanel(View view) {
        seekBar = view.findViewById(R.id.video_volume_seek);
        valueView = view.findViewById(R.id.video_volume_value);
        seekBar.setMax(AudioManager.getInstance().getMaxVolume());
        seekBar.setOnSeekBarChangeListener(this);
        // Draws the current volume once, before registering, through the same handler the events
        // use.
        onVolumeChanged(VolumeChangeEvent.create(AudioManager.getInstance().getVolume()));
        EventBus.getInstance().register(this);
    }

    /** A volume key: one step up or down. */
    public void onVolumeKey(boolean up) {
        AudioManager audio = AudioManager.getInstance();
        // Clamped to 0 through the maximum: at 15 of 15, up stays 15; at 0, down stays 0.
        audio.setVolume(Math.max(0, Math.min(audio.getMaxVolume(), audio.getVolume() + (up ? 1 : -1))));
    }

    @Subscribe
    public void onVolumeChanged(VolumeChangeEvent event) {
        seekBar.setProgress(event.getVolume());
        valueView.setText(String.valueOf(event.getVolume()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress from onVolumeChanged arrives with fromUser false, so a redraw never writes
        // the volume back.
        if (fromUser) {
            AudioManager.getInstance().setVolume(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroyView() {
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }
}
