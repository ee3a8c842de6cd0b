package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.lb.library.AppManager;
import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.equalizer.EqualizerManager;
import app.equalizer.EqualizerModel;
import app.sleep.PlayerListener;
import app.sleep.PlayerManager;
import equalizer.EqualizerUtils;
import free.mediaplayer.mp3.audio.music.R;
import preset.EffectMenu;

/**
 * The video player's sound effects, through android.media.audiofx on PlayerManager's audio
 * session: the equalizer bands of the current Effect, bass boost, virtualizer, reverb, volume
 * boost (LoudnessEnhancer) and the left/right balance on the player's volume. Kept in their own
 * preferences, apart from the music player's (EqualizerManager); the effects follow each video as
 * it is prepared. Effect types: 1 bands set by hand, 2.. the built-in effects (EffectNames), after
 * them the user's saved effects.
 */
public class PermissionChecker implements PlayerListener {
    private static PermissionChecker instance;
    /** Equalizer, BassBoost, Virtualizer, PresetReverb, LoudnessEnhancer on sessionId. */
    private final AudioEffect[] effects = new AudioEffect[5];
    private int sessionId;

    public static synchronized PermissionChecker getInstance() {
        if (instance == null) {
            instance = new PermissionChecker();
            PlayerManager.getInstance().addListener(instance);
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppManager.getInstance().getApplication().getSharedPreferences("video_equalizer", Context.MODE_PRIVATE);
    }

    private void put(String key, Object value, boolean apply) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
        if (apply) {
            apply();
        }
    }

    static Effect createEffect(int type, String name, int[] levels) {
        Effect effect = new Effect();
        effect.setPresetType(type);
        effect.setPresetName(name);
        effect.setBandLevels(levels);
        return effect;
    }

    /** The effect in use; the first built-in one until another is chosen. */
    public Effect getCurrentEffect() {
        String bands = prefs().getString("bands", null);
        if (bands == null) {
            return EffectNames.getPresets().get(0);
        }
        return createEffect(prefs().getInt("type", 2), prefs().getString("name", ""), EqualizerModel.parse(bands));
    }

    /** Uses effect's bands. */
    public void setCurrentEffect(Effect effect) {
        prefs().edit().putInt("type", effect.getType()).putString("name", effect.getName())
                .putString("bands", EqualizerModel.join(Arrays.copyOf(effect.getBandLevels(), 5))).apply();
        apply();
    }

    /** Sets band index (0..4) by hand to value, a fraction of -15..+15 dB: the effect becomes custom. */
    public void setBandValue(int index, float value) {
        Effect effect = getCurrentEffect();
        effect.setBandLevel(index, EqualizerUtils.toBandLevel(value));
        effect.setPresetType(1);
        effect.setPresetName(AppManager.getInstance().getApplication().getString(R.string.equalizer_effect_user_defined));
        setCurrentEffect(effect);
    }

    /** The user's saved effects, typed after the built-in ones. */
    public List<Effect> getUserEffects() {
        List<Effect> list = new ArrayList<>();
        for (String line : prefs().getString("user_effects", "").split("\n")) {
            int tab = line.indexOf('\t');
            if (tab > 0) {
                list.add(createEffect(EffectMenu.EFFECT_ICONS.length + 2 + list.size(), line.substring(0, tab), EqualizerModel.parse(line.substring(tab + 1))));
            }
        }
        return list;
    }

    /** Saves the current bands as a user effect named name and uses it. */
    public Effect saveEffect(String name) {
        List<Effect> list = getUserEffects();
        String clean = name.replace('\t', ' ').replace('\n', ' ').trim();
        if (clean.isEmpty()) {
            clean = AppManager.getInstance().getApplication().getString(R.string.equalizer_effect_user_defined);
        }
        list.add(createEffect(0, clean, getCurrentEffect().getBandLevels()));
        storeUserEffects(list);
        Effect saved = getUserEffects().get(list.size() - 1);
        setCurrentEffect(saved);
        return saved;
    }

    /** Deletes a saved effect; one in use stays as bands set by hand. */
    public void deleteEffect(Effect effect) {
        List<Effect> list = getUserEffects();
        list.remove(effect.getType() - EffectMenu.EFFECT_ICONS.length - 2);
        storeUserEffects(list);
        Effect current = getCurrentEffect();
        if (current.getType() == effect.getType()) {
            current.setPresetType(1);
            current.setPresetName(AppManager.getInstance().getApplication().getString(R.string.equalizer_effect_user_defined));
            setCurrentEffect(current);
        } else if (current.getType() > effect.getType()) {
            prefs().edit().putInt("type", current.getType() - 1).apply();
        }
    }

    private void storeUserEffects(List<Effect> list) {
        StringBuilder sb = new StringBuilder();
        for (Effect e : list) {
            sb.append(e.getName()).append('\t').append(EqualizerModel.join(Arrays.copyOf(e.getBandLevels(), 5))).append('\n');
        }
        prefs().edit().putString("user_effects", sb.toString()).apply();
    }

    public boolean isEqualizerEnabled() {
        return prefs().getBoolean("enabled", false);
    }

    /** The setters' apply: heard on the playing video at once. */
    public void setEqualizerEnabled(boolean enabled, boolean apply) {
        put("enabled", enabled, apply);
    }

    /** PresetReverb's preset, 0 (none) to 6 (plate). */
    public int getReverbIndex() {
        return prefs().getInt("reverb", 0);
    }

    public void setReverbIndex(int index, boolean apply) {
        put("reverb", index, apply);
    }

    public float getBassBoost() {
        return prefs().getFloat("bass", 0f);
    }

    public void setBassBoost(float value, boolean apply) {
        put("bass", value, apply);
    }

    public float getVirtualizer() {
        return prefs().getFloat("virtualizer", 0f);
    }

    public void setVirtualizer(float value, boolean apply) {
        put("virtualizer", value, apply);
    }

    public float getVolumeBoost() {
        return prefs().getFloat("boost", 0f);
    }

    public void setVolumeBoost(float value, boolean apply) {
        put("boost", value, apply);
    }

    public boolean isVolumeBoostEnabled() {
        return prefs().getBoolean("boost_enabled", false);
    }

    public void setVolumeBoostEnabled(boolean enabled, boolean apply) {
        put("boost_enabled", enabled, apply);
    }

    public boolean isBalanceEnabled() {
        return prefs().getBoolean("balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled, boolean apply) {
        put("balance_enabled", enabled, apply);
    }

    /** Left channel level 0..1, heard at once. */
    public float getLeftBalance() {
        return prefs().getFloat("left", 1f);
    }

    public void setLeftBalance(float value) {
        put("left", value, true);
    }

    public float getRightBalance() {
        return prefs().getFloat("right", 1f);
    }

    public void setRightBalance(float value) {
        put("right", value, true);
    }

    @Override
    public void onPrepared() {
        apply();
    }

    @Override
    public void onPlayStateChanged() {
        apply();
    }

    @Override
    public void onProgressUpdate(int pos) {
        // the effects stay as they are while a video plays on
    }

    /** Attaches the effects to the video player's session and sets them from the settings. */
    public void apply() {
        PlayerManager player = PlayerManager.getInstance();
        player.setVolume(isBalanceEnabled() ? getLeftBalance() : 1f, isBalanceEnabled() ? getRightBalance() : 1f);
        int session = player.getAudioSessionId();
        if (session != sessionId) {
            EqualizerManager.releaseAll(effects);
            sessionId = session;
        }
        if (session == 0) {
            return;
        }
        int[] levels = Arrays.copyOf(getCurrentEffect().getBandLevels(), 5);
        for (int i = 0; i < effects.length; i++) {
            try {
                if (effects[i] == null) {
                    effects[i] = EqualizerManager.create(i, session);
                }
                AudioEffect e = effects[i];
                if (e instanceof Equalizer) {
                    Equalizer eq = (Equalizer) e;
                    short[] range = eq.getBandLevelRange();
                    int[] bands = EqualizerUtils.resample(levels, eq.getNumberOfBands());
                    for (short b = 0; b < bands.length; b++) {
                        eq.setBandLevel(b, (short) Math.max(range[0], Math.min(range[1], bands[b])));
                    }
                } else if (e instanceof BassBoost) {
                    ((BassBoost) e).setStrength((short) (getBassBoost() * 1000));
                } else if (e instanceof Virtualizer) {
                    ((Virtualizer) e).setStrength((short) (getVirtualizer() * 1000));
                } else if (e instanceof PresetReverb) {
                    ((PresetReverb) e).setPreset((short) getReverbIndex());
                } else if (e instanceof LoudnessEnhancer) {
                    ((LoudnessEnhancer) e).setTargetGain((int) (getVolumeBoost() * 1000));
                }
                e.setEnabled(e instanceof LoudnessEnhancer ? isVolumeBoostEnabled() : isEqualizerEnabled());
            } catch (RuntimeException ex) {
                // this effect is missing on the device, or the session is gone
                if (effects[i] != null) {
                    effects[i].release();
                }
                effects[i] = null;
            }
        }
    }
}
