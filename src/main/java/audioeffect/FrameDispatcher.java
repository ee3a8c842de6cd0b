package audioeffect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the player's visualizer frames (EffectManager's capture) to the visualizer screens:
 * waveform and FFT bytes. The capture runs while at least one screen has set itself active.
 */
public final class FrameDispatcher {
    private static final List<FrameListener> listeners = new CopyOnWriteArrayList<>();
    private static final Set<String> activeTags = new HashSet<>();

    public interface FrameListener {
        void onActiveChanged(boolean active);

        void onWaveData(byte[] waveData);

        void onFrame(byte[] data);
    }

    private FrameDispatcher() {
    }

    public static void register(FrameListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(FrameListener listener) {
        listeners.remove(listener);
    }

    /** tag (a screen's name) needs frames or not; the capture starts and stops with the first and last tag. */
    public static void setActive(String tag, boolean active) {
        boolean before;
        synchronized (activeTags) {
            before = !activeTags.isEmpty();
            if (active) {
                activeTags.add(tag);
            } else {
                activeTags.remove(tag);
            }
        }
        if (before != isActive()) {
            EffectManager.update();
            for (FrameListener listener : listeners) {
                listener.onActiveChanged(isActive());
            }
        }
    }

    public static boolean isActive() {
        synchronized (activeTags) {
            return !activeTags.isEmpty();
        }
    }

    static void dispatchWave(byte[] data) {
        for (FrameListener listener : listeners) {
            listener.onWaveData(data);
        }
    }

    static void dispatchFrame(byte[] data) {
        for (FrameListener listener : listeners) {
            listener.onFrame(data);
        }
    }
}
