package app.equalizer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import java.util.Arrays;

import app.audio.AudioController;
import app.base.MusicStateListener;
import app.dialog.builder.MusicPreferences;
import bus.EventBus;
import equalizer.EqualizerUtils;
import event.PresetEvent;

/**
 * The app's sound effects on AudioController's audio session, through android.media.audiofx: the
 * equalizer's bands (EqualizerModel), bass boost, virtualizer, reverb and volume boost
 * (LoudnessEnhancer); the left/right balance acts on the player's volume. Everything is kept in
 * MusicPreferences. The player makes a new session per song, so the effects follow it whenever
 * playback starts.
 */
public class EqualizerManager implements MusicStateListener {
    private static final String TAG = "EqualizerManager";
    private static final String KEY_ENABLED = "equalizer_enabled";
    private static final String KEY_BASS = "equalizer_bass_boost";
    private static final String KEY_VIRTUALIZER = "equalizer_virtualizer";
    private static final String KEY_REVERB = "equalizer_reverb";
    private static final String KEY_BOOST = "equalizer_volume_boost";
    private static final String KEY_BOOST_ENABLED = "equalizer_volume_boost_enabled";
    private static final String KEY_BALANCE_ENABLED = "equalizer_balance_enabled";
    private static final String KEY_LEFT = "equalizer_balance_left";
    private static final String KEY_RIGHT = "equalizer_balance_right";
    /** The most volume boost adds, in millibels (+10 dB). */
    private static final int MAX_BOOST_MB = 1000;
    /**
     * The sound effects of the effect group screen (EffectAdapter ids 0..5: electronic tube, 3D
     * rotate, tone low, surround, magic, live treble): bass %, virtualizer %, reverb preset and five
     * band levels. An effect in use takes the place of the user's own settings until reset.
     */
    private static final int[][] EFFECTS = {{30, 0, 1, 300, 100, 0, 200, 400}, {0, 100, 2, 0, 0, 0, 0, 0},
            {80, 0, 0, 600, 400, 0, 0, 0}, {20, 80, 5, 200, 0, 0, 100, 200}, {40, 60, 3, 300, 0, 200, 300, 300},
            {0, 20, 4, 0, 0, 100, 400, 700}};
    private static EqualizerManager instance;

    private final EqualizerModel model = new EqualizerModel();
    /** Equalizer, BassBoost, Virtualizer, PresetReverb, LoudnessEnhancer on sessionId. */
    private final AudioEffect[] effects = new AudioEffect[5];
    private int sessionId;
    private float leftBalance;
    private float rightBalance;

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        // The player is made anew after an exit: follow the current one.
        AudioController.getInstance().addListener(instance);
        return instance;
    }

    private EqualizerManager() {
        leftBalance = prefs().getFloat(KEY_LEFT, 1f);
        rightBalance = prefs().getFloat(KEY_RIGHT, 1f);
    }

    private static MusicPreferences prefs() {
        return MusicPreferences.getInstance();
    }

    public boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public boolean isEqualizerEnabled() {
        return isEnabled();
    }

    /** Turns the effects on or off; notify tells the screens. */
    public void setEqualizerEnabled(boolean enabled, boolean notify) {
        prefs().putBoolean(KEY_ENABLED, enabled);
        changed(notify, new EqualizerModel.EqualizerEvent(true, true, false, false));
    }

    /** The bands and presets. */
    public EqualizerModel getEqualizer() {
        return model;
    }

    public EqualizerModel.Config getConfig() {
        return model.getConfig();
    }

    /** The preset in use, or Preset.NONE while the effects are off. */
    public Preset getCurrentPreset() {
        return isEnabled() ? model.getPreset() : Preset.NONE;
    }

    public int getReverbIndex() {
        return prefs().getInt(KEY_REVERB, 0);
    }

    /** index: PresetReverb's preset, 0 (none) to 6 (plate). */
    public void setReverbIndex(int index, boolean notify) {
        prefs().putInt(KEY_REVERB, index);
        changed(notify, null);
    }

    public float getBassBoost() {
        return prefs().getFloat(KEY_BASS, 0f);
    }

    public void setBassBoost(float value, boolean notify) {
        prefs().putFloat(KEY_BASS, value);
        changed(notify, null);
    }

    public float getVirtualizer() {
        return prefs().getFloat(KEY_VIRTUALIZER, 0f);
    }

    public void setVirtualizer(float value, boolean notify) {
        prefs().putFloat(KEY_VIRTUALIZER, value);
        changed(notify, null);
    }

    public float getVolumeBoost() {
        return prefs().getFloat(KEY_BOOST, 0f);
    }

    public void setVolumeBoost(float value, boolean notify) {
        prefs().putFloat(KEY_BOOST, value);
        changed(notify, null);
    }

    public boolean isVolumeBoostEnabled() {
        return prefs().getBoolean(KEY_BOOST_ENABLED, false);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean notify) {
        prefs().putBoolean(KEY_BOOST_ENABLED, enabled);
        changed(notify, null);
    }

    public boolean isBalanceEnabled() {
        return prefs().getBoolean(KEY_BALANCE_ENABLED, false);
    }

    public void setBalanceEnabled(boolean enabled, boolean notify) {
        prefs().putBoolean(KEY_BALANCE_ENABLED, enabled);
        changed(notify, null);
    }

    public float getLeftBalance() {
        return leftBalance;
    }

    /** Left channel level 0..1; heard at once, kept by saveBalance. */
    public void setLeftBalance(float value) {
        leftBalance = value;
        AudioController.getInstance().applyEffect(null, true);
    }

    public float getRightBalance() {
        return rightBalance;
    }

    public void setRightBalance(float value) {
        rightBalance = value;
        AudioController.getInstance().applyEffect(null, true);
    }

    public void saveBalance() {
        prefs().putFloat(KEY_LEFT, leftBalance);
        prefs().putFloat(KEY_RIGHT, rightBalance);
    }

    /** The player's volume factor for the left (or right) channel. */
    public float getChannelVolume(boolean left) {
        return isBalanceEnabled() ? (left ? leftBalance : rightBalance) : 1f;
    }

    /** Uses sound effect id (see EFFECTS) and turns the effects on. */
    public void setEffect(int id, boolean notify) {
        model.setEffect(id);
        setEqualizerEnabled(true, notify);
    }

    /** Stops the sound effect in use: the user's own settings apply again (and off with disable). */
    public void resetEffect(boolean disable, boolean notify) {
        model.setEffect(-1);
        if (disable) {
            prefs().putBoolean(KEY_ENABLED, false);
        }
        changed(notify, new EqualizerModel.EqualizerEvent(disable, true, true, false));
    }

    /** Applies the settings and sends event to the screens (EventBus) and a PresetEvent to all listeners. */
    void applyEffects(EqualizerModel.EqualizerEvent event) {
        changed(true, event);
    }

    private void changed(boolean notify, EqualizerModel.EqualizerEvent event) {
        apply();
        AudioController.getInstance().applyEffect(null, true);
        if (event != null) {
            EventBus.getInstance().post(event);
        }
        if (notify) {
            AudioController.getInstance().notifyListeners(new PresetEvent(getCurrentPreset()));
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            apply();
        }
    }

    /** Attaches the effects to the player's current session and sets them from the settings. */
    private void apply() {
        int session = AudioController.getInstance().getAudioSessionId();
        if (session != sessionId) {
            releaseAll(effects);
            sessionId = session;
        }
        if (session == 0) {
            return;
        }
        boolean on = isEnabled();
        int effect = getConfig().getEffect();
        int[] fx = effect >= 0 && effect < EFFECTS.length ? EFFECTS[effect] : null;
        for (int i = 0; i < effects.length; i++) {
            try {
                if (effects[i] == null) {
                    effects[i] = create(i, session);
                }
                AudioEffect e = effects[i];
                if (e instanceof Equalizer) {
                    Equalizer eq = (Equalizer) e;
                    int[] levels = fx != null ? EqualizerUtils.resample(Arrays.copyOfRange(fx, 3, 8), EqualizerUtils.getBands())
                            : model.getPreset().getLevels();
                    short bands = eq.getNumberOfBands();
                    short[] range = eq.getBandLevelRange();
                    for (short b = 0; b < bands; b++) {
                        int level = levels[bands == 1 ? 0 : Math.round(b * (levels.length - 1) / (float) (bands - 1))];
                        eq.setBandLevel(b, (short) Math.max(range[0], Math.min(range[1], level)));
                    }
                } else if (e instanceof BassBoost) {
                    ((BassBoost) e).setStrength((short) (10 * (fx != null ? fx[0] : getBassBoost() * 100)));
                } else if (e instanceof Virtualizer) {
                    ((Virtualizer) e).setStrength((short) (10 * (fx != null ? fx[1] : getVirtualizer() * 100)));
                } else if (e instanceof PresetReverb) {
                    ((PresetReverb) e).setPreset((short) (fx != null ? fx[2] : getReverbIndex()));
                } else if (e instanceof LoudnessEnhancer) {
                    ((LoudnessEnhancer) e).setTargetGain((int) (getVolumeBoost() * MAX_BOOST_MB));
                }
                e.setEnabled(e instanceof LoudnessEnhancer ? isVolumeBoostEnabled() : on);
            } catch (RuntimeException ex) {
                // This effect is missing on the device (or the session is gone).
                Log.w(TAG, "effect " + i + " not applied", ex);
                if (effects[i] != null) {
                    effects[i].release();
                }
                effects[i] = null;
            }
        }
    }

    /** A new effect of kind (0 equalizer, 1 bass boost, 2 virtualizer, 3 reverb, else volume boost) on session. */
    /** Releases the effects made by create and empties their slots. */
    public static void releaseAll(AudioEffect[] effects) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].release();
                effects[i] = null;
            }
        }
    }

    public static AudioEffect create(int kind, int session) {
        switch (kind) {
            case 0:
                return new Equalizer(0, session);
            case 1:
                return new BassBoost(0, session);
            case 2:
                return new Virtualizer(0, session);
            case 3:
                return new PresetReverb(0, session);
            default:
                return new LoudnessEnhancer(session);
        }
    }
}
