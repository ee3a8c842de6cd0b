/*
 * Tracks the app's activities for the rest of the app. The singleton registers itself as the
 * Application's lifecycle callback on the first init, adds each activity when it is created and
 * drops it when it is destroyed. After each of those events, and after finishAll, it recounts the
 * list and hands the same ActivityCounts to every listener. A finishing activity stays in the list
 * until its destroy callback, so in the meantime it is counted as pending rather than alive.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (in start order) and tells listeners when their number changes.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly, so getInstance never returns null. It only receives lifecycle events after
     * init has run.
     */
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Kept in creation order, since onActivityCreated appends. getTopActivity relies on this order
     * when it scans from the end.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final List<ActivityListener> listeners = new ArrayList<>();
    private Application application;
    private boolean debug;

    /**
     * Runs the app's own start-up once the tracker knows the Application.
     */
    public interface ApplicationInitializer {
        void onInit(Application app);
    }

    public interface ActivityListener {
        void onChanged(ActivityCounts counts);
    }

    /**
     * Activities alive (not finishing) and pending (finishing, not yet destroyed).
     */
    public static class ActivityCounts {
        private final int aliveCount;
        private final int pendingCount;

        public ActivityCounts(int aliveCount, int pendingCount) {
            this.aliveCount = aliveCount;
            this.pendingCount = pendingCount;
        }

        public int getAliveCount() {
            return aliveCount;
        }

        public int getPendingCount() {
            return pendingCount;
        }
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking the application's activities and runs the initializer (may be null).
     */
    public void init(Application app, ApplicationInitializer initializer) {
        // Only the first call stores the app and registers the callbacks. Later calls keep that
        // first application but still run their initializer.
        if (this.application == null) {
            this.application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
        if (initializer != null) {
            initializer.onInit(app);
        }
    }

    public Application getApplication() {
        return application;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void addListener(ActivityListener listener) {
        // Null and an already-added listener are ignored, so each listener hears each change at
        // most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    /**
     * The most recently started activity still alive, or null.
     */
    public Activity getTopActivity() {
        // Walks from the newest entry back and skips any finishing one. For example, with [A,
        // B(finishing)] the result is A, and with every entry finishing it is null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The finished activities are still listed until they are destroyed, so these counts
        // report them as pending.
        notifyChanged();
    }

    /**
     * Forgets the listeners (the activity list follows the lifecycle).
     */
    public void clear() {
        // The activity list is left alone; it only shrinks through onActivityDestroyed.
        listeners.clear();
    }

    public ActivityCounts getCounts() {
        int alive = 0;
        int pending = 0;
        for (Activity activity : activities) {
            // Example: three tracked activities, one of them finishing, gives alive 2 and pending
            // 1.
            if (activity.isFinishing()) {
                pending++;
            } else {
                alive++;
            }
        }
        return new ActivityCounts(alive, pending);
    }

    private void notifyChanged() {
        ActivityCounts counts = getCounts();
        if (debug) {
            Log.d("ActivityTracker", "alive " + counts.getAliveCount() + ", pending " + counts.getPendingCount());
        }
        // Iterating over a copy lets a listener add or remove listeners inside onChanged without
        // breaking the loop.
        for (ActivityListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(counts);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        notifyChanged();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing an activity that is not in the list changes nothing, but listeners are still
        // notified.
        activities.remove(activity);
        notifyChanged();
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
