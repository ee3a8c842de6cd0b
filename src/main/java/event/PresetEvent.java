package event;

import app.equalizer.Preset;

/**
 * The equalizer's preset (or its on/off state) changed; sent to every screen through
 * AudioController.notifyListeners.
 */
public class PresetEvent {
    private final Preset preset;

    public PresetEvent(Preset preset) {
        this.preset = preset;
    }

    /** The preset now in use; id -1 when no effect is on. */
    public Preset getPreset() {
        return preset;
    }
}
