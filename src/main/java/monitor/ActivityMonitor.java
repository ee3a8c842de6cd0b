package monitor;

import com.lb.library.ActivityTracker;
import com.lb.library.AppManager;

/**
 * Watches the number of screens. Once the last screen is gone while the process lives on (the
 * player's service keeps it), the one-time start-up is marked undone, so the next screen that
 * opens runs it again (BMusicActivity.onPreCreate).
 */
public class ActivityMonitor implements ActivityTracker.ActivityListener {

    @Override
    public void onChanged(ActivityTracker.ActivityCounts counts) {
        if (counts.getAliveCount() + counts.getPendingCount() == 0) {
            AppManager.getInstance().setInitialized(false);
        }
    }
}
