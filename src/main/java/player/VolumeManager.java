package player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.lb.library.AppManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system's music volume (STREAM_MUSIC) as the volume sliders show it: steps from 0 to
 * getMaxVolume(), or a fraction 0..1. Listeners hear about every change, also those made with
 * the volume keys or by other apps, while at least one is registered.
 */
public class VolumeManager {
    /** Sent by the system when a stream's volume changed. */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static VolumeManager instance;

    private final List<VolumeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean receiverRegistered;

    public interface VolumeListener {
        void onVolumeChanged();
    }

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    };

    public static synchronized VolumeManager getInstance() {
        if (instance == null) {
            instance = new VolumeManager();
        }
        return instance;
    }

    private VolumeManager() {
    }

    private AudioManager getAudioManager() {
        Context context = AppManager.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume() {
        AudioManager am = getAudioManager();
        return am == null ? 15 : am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** The volume in steps, 0..getMaxVolume(). */
    public int getVolume() {
        AudioManager am = getAudioManager();
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** The volume as a fraction of the maximum, 0..1. */
    public float getVolumeFraction() {
        int max = getMaxVolume();
        return max <= 0 ? 0f : getVolume() / (float) max;
    }

    /** Sets the volume in steps. */
    public void setVolume(int volume) {
        AudioManager am = getAudioManager();
        if (am == null) {
            return;
        }
        int value = Math.max(0, Math.min(volume, getMaxVolume()));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        notifyVolumeChanged();
    }

    /** Sets the volume as a fraction of the maximum, 0..1. */
    public void setVolume(float fraction) {
        setVolume(Math.round(Math.max(0f, Math.min(1f, fraction)) * getMaxVolume()));
    }

    /** One step up or down, with the system's volume panel shown. */
    public void adjustVolume(boolean up) {
        AudioManager am = getAudioManager();
        if (am == null) {
            return;
        }
        am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        notifyVolumeChanged();
    }

    /** Mutes the music stream, or gives it its volume back. */
    public void setMuted(boolean muted) {
        AudioManager am = getAudioManager();
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    muted ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            am.setStreamMute(AudioManager.STREAM_MUSIC, muted);
        }
        notifyVolumeChanged();
    }

    public void addListener(VolumeListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        Context context = AppManager.getInstance().getContext();
        if (!receiverRegistered && context != null) {
            context.registerReceiver(volumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
            receiverRegistered = true;
        }
    }

    public void removeListener(VolumeListener listener) {
        listeners.remove(listener);
        Context context = AppManager.getInstance().getContext();
        if (listeners.isEmpty() && receiverRegistered && context != null) {
            context.unregisterReceiver(volumeReceiver);
            receiverRegistered = false;
        }
    }

    private void notifyVolumeChanged() {
        for (VolumeListener listener : listeners) {
            listener.onVolumeChanged();
        }
    }
}
