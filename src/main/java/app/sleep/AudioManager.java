package app.sleep;

import android.content.Context;

import com.lb.library.AppManager;

import bus.EventBus;
import event.VolumeChangeEvent;

/** The media volume that the video player shows and changes. */
public class AudioManager {
    private static final AudioManager INSTANCE = new AudioManager();

    public static AudioManager getInstance() {
        return INSTANCE;
    }

    private android.media.AudioManager system() {
        return (android.media.AudioManager) AppManager.getInstance().getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** The music stream's volume (0..getMaxVolume). */
    public int getVolume() {
        return system().getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return system().getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
    }

    /** Sets the music stream's volume and tells the screens. */
    public void setVolume(int volume) {
        system().setStreamVolume(android.media.AudioManager.STREAM_MUSIC, volume, 0);
        EventBus.getInstance().post(VolumeChangeEvent.create(getVolume()));
    }

    /** The volume before muting, given back on unmuting; -1 while not muted. */
    private int mutedVolume = -1;

    /** Mutes (volume 0, the volume before kept) or gives the kept volume back. */
    public void setMute(boolean mute) {
        if (mute && getVolume() > 0) {
            mutedVolume = getVolume();
            setVolume(0);
        } else if (!mute && mutedVolume >= 0) {
            setVolume(Math.max(getVolume(), mutedVolume));
            mutedVolume = -1;
        }
    }

    /** Sets the volume as a fraction (0..1) of getMaxVolume. */
    public void setVolumePercent(float percent) {
        setVolume(Math.round(percent * getMaxVolume()));
    }
}
