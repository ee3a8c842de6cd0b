package app.effect;

import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;

import com.lb.library.AppManager;

/**
 * What the device's equalizer can do. Band mode 0 (5 bands) always works; mode 1 (10 bands) only
 * when the platform equalizer itself has at least ten bands, since each band is set on it as is.
 */
public final class EqualizerSupport {
    private static int platformBands = -1;

    private EqualizerSupport() {
    }

    public static boolean isSupported(int mode) {
        return mode == 0 || (mode == 1 && getPlatformBands() >= 10);
    }

    private static synchronized int getPlatformBands() {
        if (platformBands < 0) {
            platformBands = 0;
            try {
                AudioManager am = (AudioManager) AppManager.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
                Equalizer equalizer = new Equalizer(0, am.generateAudioSessionId());
                platformBands = equalizer.getNumberOfBands();
                equalizer.release();
            } catch (RuntimeException e) {
                // No equalizer on this device.
            }
        }
        return platformBands;
    }
}
