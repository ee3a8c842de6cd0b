package util;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a task on the main thread after a delay, keyed: scheduling again under the same key before
 * the delay is over drops the earlier task, so a burst of changes is saved once, after the last.
 */
public class DelayExecutor {
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private DelayExecutor() {
    }

    /**
     * Replaces any task still waiting under key with this one, to run delayMillis from now.
     */
    public static void schedule(final String key, final Runnable task, long delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    if (PENDING.get(key) != this) {
                        return;
                    }
                    PENDING.remove(key);
                }
                task.run();
            }
        };
        Runnable previous;
        synchronized (PENDING) {
            previous = PENDING.put(key, wrapper);
        }
        if (previous != null) {
            MainHandler.getInstance().removeCallbacks(previous);
        }
        MainHandler.getInstance().postDelayed(wrapper, delayMillis);
    }
}
