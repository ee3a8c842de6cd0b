/*
 * One shared instance keeps a list of listeners and passes each waveform frame and each effect on
 * or off change to every one of them. The list is a CopyOnWriteArrayList, so a dispatch loops over
 * a snapshot and a listener may unregister itself from inside a callback.
 */
package effect;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells the open sound effect screens about waveform frames and the effect turning on or off. */
public class EffectStateManager {
    private static final EffectStateManager INSTANCE = new EffectStateManager();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onVisualizerData(byte[] data);

        void onEffectStateChanged(int type, boolean state);
    }

    public static EffectStateManager getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // A listener already in the list is not added again, so it is not called twice per
        // dispatch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void dispatchData(byte[] data) {
        for (Listener listener : listeners) {
            listener.onVisualizerData(data);
        }
    }

    public void notifyStateChanged(int type, boolean state) {
        for (Listener listener : listeners) {
            listener.onEffectStateChanged(type, state);
        }
    }
}
