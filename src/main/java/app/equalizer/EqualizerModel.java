package app.equalizer;

import java.util.ArrayList;
import java.util.List;

import app.dialog.builder.MusicPreferences;
import equalizer.EqualizerUtils;

/**
 * The equalizer's bands and presets as the screens read and change them: the preset in use with
 * its band levels (kept in MusicPreferences, edits included), the built-in presets, the user's
 * saved presets and the band mode. Changes are applied to the audio at once and announced with an
 * {@link EqualizerEvent}.
 */
public class EqualizerModel {
    private static final String KEY_PRESET = "equalizer_preset";
    private static final String KEY_NAME = "equalizer_preset_name";
    private static final String KEY_BANDS = "equalizer_bands";
    private static final String KEY_EDITED = "equalizer_edited";
    private static final String KEY_USER_PRESETS = "equalizer_user_presets";
    private static final String KEY_BAND_MODE = "equalizer_band_mode";
    private static final String KEY_EFFECT = "equalizer_effect";
    /** Id of bands without a preset (a deleted preset's levels); saved presets start at 100. */
    public static final int CUSTOM_ID = 99;
    private static final int USER_ID = 100;
    private static final String[] NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    /** The platform's standard presets, five bands each (millibels). */
    private static final int[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0}, {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200}, {500, 300, -100, 300, 500}};

    private final Config config = new Config();

    private static MusicPreferences prefs() {
        return MusicPreferences.getInstance();
    }

    /** The preset in use with its band levels; Normal until another is chosen. */
    public Preset getPreset() {
        int id = prefs().getInt(KEY_PRESET, 0);
        String bands = prefs().getString(KEY_BANDS, null);
        int[] levels = bands == null ? LEVELS[0] : parse(bands);
        String name = prefs().getString(KEY_NAME, NAMES[0]);
        return new Preset(id, name, EqualizerUtils.resample(levels, EqualizerUtils.getBands()), prefs().getBoolean(KEY_EDITED, false));
    }

    /** Sets one band by hand: the preset counts as edited until saved or another is chosen. */
    public void setBandLevel(int index, int level) {
        Preset preset = getPreset();
        int[] levels = preset.getLevels();
        levels[index] = level;
        store(preset.getId(), preset.getName(), levels, true);
        EqualizerManager.getInstance().applyEffects(new EqualizerEvent(false, true, false, false));
    }

    /** Uses preset, its levels spread over the bands of the mode in use. */
    public void setPreset(Preset preset) {
        store(preset.getId(), preset.getName(), EqualizerUtils.resample(preset.getLevels(), EqualizerUtils.getBands()), false);
        EqualizerManager.getInstance().applyEffects(new EqualizerEvent(false, true, true, false));
    }

    /** The built-in presets followed by the user's saved ones. */
    public List<Preset> getPresets() {
        List<Preset> presets = getBuiltInPresets();
        presets.addAll(getUserPresets());
        return presets;
    }

    /** The built-in presets (five bands); the video equalizer offers them too. */
    public static List<Preset> getBuiltInPresets() {
        List<Preset> presets = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            presets.add(new Preset(i, NAMES[i], LEVELS[i], false));
        }
        return presets;
    }

    public List<Preset> getUserPresets() {
        List<Preset> presets = new ArrayList<>();
        for (String line : prefs().getString(KEY_USER_PRESETS, "").split("\n")) {
            int tab = line.indexOf('\t');
            if (tab >= 0) {
                presets.add(new Preset(USER_ID + presets.size(), line.substring(0, tab), parse(line.substring(tab + 1)), false));
            }
        }
        return presets;
    }

    /** Saves the current band levels as a new preset named name and uses it. */
    public void savePreset(String name) {
        name = name.replace('\t', ' ').replace('\n', ' ').trim();
        int[] levels = getPreset().getLevels();
        List<Preset> presets = getUserPresets();
        presets.add(new Preset(USER_ID + presets.size(), name, levels, false));
        storeUserPresets(presets);
        setPreset(presets.get(presets.size() - 1));
    }

    /** Deletes a saved preset; if it is in use, its levels stay as custom bands. */
    public void deletePreset(Preset preset) {
        List<Preset> presets = getUserPresets();
        presets.remove(preset.getId() - USER_ID);
        storeUserPresets(presets);
        Preset current = getPreset();
        if (current.getId() == preset.getId()) {
            store(CUSTOM_ID, "", current.getLevels(), false);
        } else if (current.getId() > preset.getId()) {
            store(current.getId() - 1, current.getName(), current.getLevels(), current.isEdited());
        }
        EqualizerManager.getInstance().applyEffects(new EqualizerEvent(false, true, false, false));
    }

    public Config getConfig() {
        return config;
    }

    /** Switches between 5 and 10 bands; the current levels are spread over the new bands. */
    public void toggleBandMode() {
        Preset preset = getPreset();
        prefs().putInt(KEY_BAND_MODE, config.getBandMode() == 1 ? 0 : 1);
        // The settings row (TenBandsPreferenceController) keeps its check under this key.
        prefs().putBoolean("preference_use_ten_bands", config.getBandMode() == 1);
        store(preset.getId(), preset.getName(), EqualizerUtils.resample(preset.getLevels(), EqualizerUtils.getBands()), preset.isEdited());
        EqualizerManager.getInstance().applyEffects(new EqualizerEvent(false, false, true, true));
    }

    void setEffect(int effect) {
        prefs().putInt(KEY_EFFECT, effect);
    }

    private void storeUserPresets(List<Preset> presets) {
        StringBuilder sb = new StringBuilder();
        for (Preset p : presets) {
            sb.append(p.getName()).append('\t').append(join(p.getLevels())).append('\n');
        }
        prefs().putString(KEY_USER_PRESETS, sb.toString());
    }

    private static void store(int id, String name, int[] levels, boolean edited) {
        prefs().putInt(KEY_PRESET, id);
        prefs().putString(KEY_NAME, name);
        prefs().putString(KEY_BANDS, join(levels));
        prefs().putBoolean(KEY_EDITED, edited);
    }

    /** Band levels as stored: "300,0,-200". */
    public static String join(int[] levels) {
        StringBuilder sb = new StringBuilder();
        for (int level : levels) {
            sb.append(sb.length() > 0 ? "," : "").append(level);
        }
        return sb.toString();
    }

    public static int[] parse(String text) {
        String[] parts = text.isEmpty() ? new String[0] : text.split(",");
        int[] levels = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            levels[i] = Integer.parseInt(parts[i].trim());
        }
        return levels;
    }

    /** Stored choices: the band mode (0: 5 bands, 1: 10 bands) and the sound effect in use (-1: none). */
    public static class Config {
        public int getBandMode() {
            return prefs().getInt(KEY_BAND_MODE, 0);
        }

        public int getEffect() {
            return prefs().getInt(KEY_EFFECT, -1);
        }
    }

    /** What changed: the on/off state, the preset, a band's level, the band layout. */
    public static class EqualizerEvent {
        private final boolean enabledChanged;
        private final boolean presetChanged;
        private final boolean bandValueChanged;

        /** bandsChanged (a new band layout) is not kept: the screen that changes it rebuilds its bands itself. */
        public EqualizerEvent(boolean enabledChanged, boolean presetChanged, boolean bandValueChanged, boolean bandsChanged) {
            this.enabledChanged = enabledChanged;
            this.presetChanged = presetChanged;
            this.bandValueChanged = bandValueChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isBandValueChanged() {
            return bandValueChanged;
        }
    }
}
