package media;

import app.audio.AudioController;

import com.lb.library.ActivityTracker;

/**
 * Ties the music player to the app's screens: when the last screen has closed and nothing is
 * playing, the player saves the queue and position and lets go of the MediaPlayer and its
 * service. While a song plays it keeps going in the background.
 */
public class PlayerLifecycleListener implements ActivityTracker.ActivityListener {

    @Override
    public void onChanged(ActivityTracker.ActivityCounts counts) {
        if (counts.getAliveCount() + counts.getPendingCount() == 0
                && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().release();
        }
    }
}
