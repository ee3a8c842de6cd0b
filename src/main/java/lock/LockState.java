package lock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import settings.AppSettingsHelper;

/**
 * Whether the private videos ask for the password again. Once verified they stay open until the
 * app leaves the screen (lock time 0, "immediately") or until all its screens are closed (lock
 * time 1, "later"). Registered for the activity callbacks by MyApplication.
 */
public class LockState implements Application.ActivityLifecycleCallbacks {
    private static final LockState INSTANCE = new LockState();
    private boolean verifyRequired = true;
    private int started;
    private int created;

    public static LockState getInstance() {
        return INSTANCE;
    }

    public boolean isVerifyRequired() {
        return verifyRequired;
    }

    public void setVerifyRequired(boolean verifyRequired) {
        this.verifyRequired = verifyRequired;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started = Math.max(0, started - 1);
        if (started == 0 && !activity.isChangingConfigurations() && AppSettingsHelper.getInstance().getLockTime() == 0) {
            verifyRequired = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created = Math.max(0, created - 1);
        if (created == 0 && !activity.isChangingConfigurations()) {
            verifyRequired = true;
        }
    }
}
