package app.audio;

import app.event.LockScreenChangedEvent;

/**
 * The lock-screen player. The player service reads the setting at each screen-off, so applying a
 * change only tells the screens that the setting changed.
 */
public class LockScreenManager {
    private static final LockScreenManager INSTANCE = new LockScreenManager();

    public static LockScreenManager getInstance() {
        return INSTANCE;
    }

    public void update() {
        AudioController.getInstance().postEvent(new LockScreenChangedEvent());
    }
}
