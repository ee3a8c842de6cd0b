package player;

import android.os.Handler;
import android.os.Looper;

/**
 * The volume keys of the music screens: a press moves the music volume one step, and while the
 * key is held it keeps moving until the key comes up (stopAdjust). It also holds the flag that
 * asks the next music screen to offer resuming playback (ResumePlayDialog), set when another app
 * took the audio away while music was playing.
 */
public class VolumeController {
    /** Time between steps while a volume key is held. */
    private static final long REPEAT_DELAY = 150L;
    /** Time a key must be held before it starts repeating. */
    private static final long FIRST_REPEAT_DELAY = 400L;
    private static VolumeController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean adjusting;
    private boolean adjustUp;
    private boolean resumeDialogPending;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (adjusting) {
                VolumeManager.getInstance().adjustVolume(adjustUp);
                handler.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public static synchronized VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }
        return instance;
    }

    private VolumeController() {
    }

    /**
     * A volume key went down. The first event moves one step; the key's own repeat events are
     * ignored, since the controller repeats at its own pace until stopAdjust.
     */
    public void adjustVolume(boolean up) {
        if (adjusting && adjustUp == up) {
            return;
        }
        handler.removeCallbacks(repeatTask);
        adjusting = true;
        adjustUp = up;
        VolumeManager.getInstance().adjustVolume(up);
        handler.postDelayed(repeatTask, FIRST_REPEAT_DELAY);
    }

    /** The volume key came up. */
    public void stopAdjust() {
        adjusting = false;
        handler.removeCallbacks(repeatTask);
    }

    public boolean isResumeDialogPending() {
        return resumeDialogPending;
    }

    public void setResumeDialogPending(boolean pending) {
        this.resumeDialogPending = pending;
    }
}
