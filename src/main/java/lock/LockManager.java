package lock;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The lock-out after too many wrong passwords: startLock blocks input for 30 seconds and tells the
 * listener each second how many are left, then that the lock is over.
 */
public class LockManager {
    private static final LockManager INSTANCE = new LockManager();
    private static final long LOCK_MILLIS = 30000;

    /** Told about a running lock-out. */
    public interface Listener {
        /** Seconds left (rounded up). */
        void onLockCountdown(long time);

        void onLockFinished();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** elapsedRealtime at which the lock ends; 0 while none runs. */
    private long lockEnd;
    private Listener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = lockEnd - SystemClock.elapsedRealtime();
            if (left <= 0) {
                lockEnd = 0;
                if (listener != null) {
                    listener.onLockFinished();
                }
                return;
            }
            if (listener != null) {
                listener.onLockCountdown((left + 999) / 1000);
            }
            handler.postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
        }
    };

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /** One listener at a time (the verify screen); null removes it. */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLocked() {
        return lockEnd != 0 && SystemClock.elapsedRealtime() < lockEnd;
    }

    public void startLock() {
        lockEnd = SystemClock.elapsedRealtime() + LOCK_MILLIS;
        handler.removeCallbacks(tick);
        tick.run();
    }

    /** Ends a running lock without telling the listener (a new password was set). */
    public void reset() {
        lockEnd = 0;
        handler.removeCallbacks(tick);
    }

    public boolean isLockRequired() {
        return LockState.getInstance().isVerifyRequired();
    }
}
