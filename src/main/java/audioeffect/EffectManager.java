package audioeffect;

import android.media.audiofx.Visualizer;
import android.util.Log;

import app.audio.AudioController;
import app.base.MusicStateListener;
import app.dialog.builder.MusicPreferences;
import effect.EffectStateManager;

/**
 * Captures the player's waveform with android.media.audiofx.Visualizer (needs RECORD_AUDIO) for
 * the sound effect pages (EffectStateManager) and the visualizer screens (FrameDispatcher). The capture follows the
 * player's session, which changes per song.
 */
public final class EffectManager {
    private static final String TAG = "EffectManager";
    private static boolean enabled;
    private static boolean listening;
    private static Visualizer visualizer;
    private static int sessionId;

    private EffectManager() {
    }

    /** Allows (permission granted) or stops the capture for the sound effect pages. */
    public static synchronized void setEnabled(boolean on) {
        enabled = on;
        update();
        EffectStateManager.getInstance().notifyStateChanged(MusicPreferences.getInstance().getEffectType(), on);
    }

    /** Runs the capture while the effect pages may use it or a visualizer screen is active. */
    static synchronized void update() {
        boolean on = enabled || FrameDispatcher.isActive();
        if (!listening) {
            listening = true;
            AudioController.getInstance().addListener(new MusicStateListener() {
                @Override
                public void onPlayStateChanged(boolean playing) {
                    if (playing) {
                        update();
                    }
                }
            });
        }
        int session = AudioController.getInstance().getAudioSessionId();
        if (visualizer != null && (!on || session != sessionId)) {
            visualizer.release();
            visualizer = null;
        }
        if (on && session != 0 && visualizer == null) {
            try {
                visualizer = new Visualizer(session);
                sessionId = session;
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    @Override
                    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                        EffectStateManager.getInstance().dispatchData(waveform);
                        FrameDispatcher.dispatchWave(waveform);
                    }

                    @Override
                    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
                        FrameDispatcher.dispatchFrame(fft);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, true, true);
                visualizer.setEnabled(true);
            } catch (RuntimeException e) {
                Log.w(TAG, "no visualizer", e);
                if (visualizer != null) {
                    visualizer.release();
                }
                visualizer = null;
            }
        }
    }
}
