package app.equalizer;

import android.media.audiofx.Equalizer;
import android.util.Log;

import app.audio.AudioController;
import app.base.MusicStateListener;
import app.dialog.builder.MusicPreferences;
import event.PresetEvent;

/**
 * The app's equalizer: an android.media.audiofx.Equalizer on AudioController's audio session, its
 * on/off state and preset kept in MusicPreferences. The player makes a new session per song, so the
 * equalizer follows it whenever playback starts.
 */
public class EqualizerManager implements MusicStateListener {
    private static final String TAG = "EqualizerManager";
    private static final String KEY_ENABLED = "equalizer_enabled";
    private static final String KEY_PRESET = "equalizer_preset";
    private static EqualizerManager instance;

    private Equalizer equalizer;
    private int sessionId;

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
            AudioController.getInstance().addListener(instance);
        }
        return instance;
    }

    public boolean isEnabled() {
        return MusicPreferences.getInstance().getBoolean(KEY_ENABLED, false);
    }

    /** Turns the equalizer on or off; notify sends a PresetEvent to the screens. */
    public void setEqualizerEnabled(boolean enabled, boolean notify) {
        MusicPreferences.getInstance().putBoolean(KEY_ENABLED, enabled);
        apply();
        if (notify) {
            AudioController.getInstance().notifyListeners(new PresetEvent(getCurrentPreset()));
        }
    }

    /** The preset in use, or Preset.NONE while the equalizer is off or no preset is chosen. */
    public Preset getCurrentPreset() {
        int id = MusicPreferences.getInstance().getInt(KEY_PRESET, -1);
        if (!isEnabled() || id < 0) {
            return Preset.NONE;
        }
        String name = "";
        try {
            if (equalizer != null && id < equalizer.getNumberOfPresets()) {
                name = equalizer.getPresetName((short) id);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "preset name", e);
        }
        return new Preset(id, name);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            apply();
        }
    }

    /** Attaches the equalizer to the player's current session and applies state and preset. */
    private void apply() {
        int session = AudioController.getInstance().getAudioSessionId();
        try {
            if (equalizer != null && (session != sessionId || !isEnabled())) {
                equalizer.release();
                equalizer = null;
            }
            if (session == 0 || !isEnabled()) {
                return;
            }
            if (equalizer == null) {
                equalizer = new Equalizer(0, session);
                sessionId = session;
            }
            int preset = MusicPreferences.getInstance().getInt(KEY_PRESET, -1);
            if (preset >= 0 && preset < equalizer.getNumberOfPresets()) {
                equalizer.usePreset((short) preset);
            }
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            // No audio effects on this device (or the session is gone).
            Log.w(TAG, "equalizer not applied", e);
            equalizer = null;
        }
    }
}
