package app.audio;

import app.dialog.builder.MusicPreferences;

/**
 * Replay gain as a factor on the player's volume: the mode (0 none, 1 track, 2 album) and the
 * preamps in dB for tracks with and without gain tags, read from MusicPreferences. The platform
 * player reads no gain tags, so every track takes the "without tag" preamp; MediaPlayer volume
 * cannot go above 1, so a positive preamp is heard as no change.
 */
public class ReplayGain {
    private int mode = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
    private float preampWithTag = MusicPreferences.getInstance().getFloat("preamp_with_tag", 0f);
    private float preampWithoutTag = MusicPreferences.getInstance().getFloat("preamp_without_tag", 0f);

    /** Changes the settings; returns whether something changed (AudioController.applyEffect). */
    public interface Editor {
        boolean edit(ReplayGain gain);
    }

    public boolean applyReplayGainMode(int mode) {
        boolean changed = this.mode != mode;
        this.mode = mode;
        return changed;
    }

    public boolean setPreampWithTag(float db) {
        boolean changed = preampWithTag != db;
        preampWithTag = db;
        return changed;
    }

    public boolean setPreampWithoutTag(float db) {
        boolean changed = preampWithoutTag != db;
        preampWithoutTag = db;
        return changed;
    }

    /** The volume factor, 0..1. */
    public float getVolume() {
        return mode == 0 ? 1f : (float) Math.min(1.0, Math.pow(10, preampWithoutTag / 20.0));
    }
}
