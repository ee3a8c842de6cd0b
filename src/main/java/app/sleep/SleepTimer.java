/*
 * Runs a sleep countdown on a Handler that posts itself again every second, telling listeners the
 * mode and remaining milliseconds on the main thread. Modes used here are 0 while counting, 1
 * after stopAfterCurrent, 2 when time is up and 3 when idle after cancel. start and
 * startPlaylistTimer set a deadline on the elapsed-realtime clock and treat zero or fewer minutes
 * as closing the timer. onTimeUp pauses playback if it is playing. The Handler binds to the looper
 * of whichever thread first calls getInstance.
 */
package app.sleep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.prisario.music.activity.base.MyApplication;
import com.lb.library.ActivityTracker;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

import util.MainHandler;
import util.ToastUtil;

public class SleepTimer {
    private static SleepTimer instance;
    /**
     * 15 is restored by cancel, onTimeUp and stopAfterCurrent.
     */
    private int minutes = 15;
    private int lastMinutes;
    private boolean running;
    private final Handler handler;
    /**
     * Starts at 3, the idle mode that cancel also reports.
     */
    private int mode = 3;
    private long deadline;
    private List<TickListener> listeners = new ArrayList<>();

    public interface TickListener {
        void onTick(int mode, long remainingMs);
    }

    private SleepTimer() {
        this.handler = new Handler(Looper.myLooper()) { 
            @Override 
            public void handleMessage(Message msg) {
                // Ticks once a second until the deadline is reached
                long remaining = deadline - SystemClock.elapsedRealtime();
                // Remaining time is recomputed from the deadline on every tick, so late messages
                // do not add up to drift.
                if (remaining > 0) {
                    dispatchTick(0, remaining);
                    sendEmptyMessageDelayed(0, 1000L);
                } else {
                    onTimeUp();
                }
            }
        };
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    private void dispatchTick(final int mode, final long remaining) {
        // Off the main thread the call posts itself to the main handler, so listeners and mode are
        // only touched on the main thread.
        if (TaskExecutor.isMainThread()) {
            this.mode = mode;
            for (TickListener listener : this.listeners) {
                if (listener != null) listener.onTick(mode, remaining);
            }
            return;
        }
        MainHandler.getInstance().post(new Runnable() { 
            @Override 
            public void run() { 
                dispatchTick(mode, remaining); 
            } 
        });
    }

    public void addListener(TickListener listener) {
        // A listener that is already registered is not added twice.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void cancel() {
        this.handler.removeMessages(0);
        this.running = false;
        this.minutes = 15;
        // Listeners hear of the idle mode only if it is not already idle.
        if (this.mode != 3) {
            dispatchTick(3, 0L);
        }
    }

    public void start(Context context, int minutes) {
        this.running = true;
        this.minutes = minutes;
        this.lastMinutes = minutes;
        // Zero or negative minutes close the timer; cancel() then also resets minutes to 15,
        // overwriting the value just stored.
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            PlayerManager.getInstance().onSleepTimerClosed();
            cancel();
            return;
        }
        ToastUtil.showText(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        // Example: 30 minutes puts the deadline 1,800,000 ms ahead.
        this.deadline = SystemClock.elapsedRealtime() + (minutes * 60000);
        // Removing pending ticks first keeps a restart from running two tick chains; the new chain
        // ticks at once.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessage(0);
    }

    public void onTimeUp() {
        this.running = false;
        this.minutes = 15;
        MyApplication app = (MyApplication) ActivityTracker.getInstance().getApplication();
        int state = PlayerManager.getInstance().getSleepOption().getType();
        // Sleep option type 4 and types 2 or 3 show different toasts; any other type shows none.
        if (state == 4) {
            ToastUtil.show(app, R.string.sleep_close);
        } else if (state == 2 || state == 3) {
            ToastUtil.show(app, R.string.video_player_more_sleeping);
        }
        dispatchTick(2, 0L);
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        }
    }

    public int getMinutes() {
        return this.minutes;
    }

    public int getDuration() {
        int i = this.mode;
        // Returns the last requested minutes only while counting or in stop-after-current mode,
        // otherwise 0.
        if (i == 0 || i == 1) {
            return this.lastMinutes;
        }
        return 0;
    }

    public void removeListener(TickListener listener) {
        this.listeners.remove(listener);
    }

    public void startPlaylistTimer(Context context, int minutes) {
        // Unlike start, this leaves running false and does not change minutes.
        this.running = false;
        this.lastMinutes = minutes;
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
            PlayerManager.getInstance().onSleepTimerClosed();
            cancel();
            return;
        }
        ToastUtil.showText(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        this.deadline = SystemClock.elapsedRealtime() + (minutes * 60000);
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessage(0);
    }

    public void stopAfterCurrent() {
        // Stops the countdown, reports mode 1, and leaves stopping to PlayerManager after the
        // current track.
        this.handler.removeMessages(0);
        dispatchTick(1, 0L);
        PlayerManager.getInstance().enableStopAfterCurrent();
        this.running = false;
        this.minutes = 15;
    }
}
