package app.equalizer;

import android.content.Context;

import free.mediaplayer.mp3.audio.music.R;

/**
 * An equalizer preset: its id, name and band levels (millibels, one per band of the band mode in
 * use). Ids below 100 are the built-in presets, 100 and up the user's saved ones; id -1
 * ({@link #NONE}) stands for no effect. An edited preset has band levels changed by hand since it
 * was chosen or saved.
 */
public class Preset {
    public static final Preset NONE = new Preset(-1, "");

    private final int id;
    private final String name;
    private final int[] levels;
    private final boolean edited;

    public Preset(int id, String name) {
        this(id, name, new int[0], false);
    }

    public Preset(int id, String name, int[] levels, boolean edited) {
        this.id = id;
        this.name = name;
        this.levels = levels;
        this.edited = edited;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The name to show: a preset without a name (bands set by hand) shows as "Custom". */
    public String getName(Context context) {
        return name.isEmpty() ? context.getString(R.string.equalizer_effect_user_defined) : name;
    }

    /** The level of band index in millibels; 0 for a band the preset has no value for. */
    public int getBandLevel(int index) {
        return index >= 0 && index < levels.length ? levels[index] : 0;
    }

    public int[] getLevels() {
        return levels.clone();
    }

    public boolean isEdited() {
        return edited;
    }
}
