/*
 * A touch listener that calls back at the press and then every interval while the finger stays on
 * the view. Uses one main-thread Handler and a self-rescheduling Runnable; target and repeatTimes
 * are reset on each press. The default interval is 300 ms, so a 700 ms hold gives calls at 0, 300
 * and 600 ms with counts 1, 2, 3.
 */
package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats a button's action while it is held: once at the press, then every interval until the
 * finger is lifted or leaves the button. The listener gets the count of steps so far (1, 2, ...).
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface RepeatListener {
        void onRepeatClick(View v, int repeatTimes);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final RepeatListener listener;
    private View target;
    private int repeatTimes;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // Pre-increment: the first call after a press gets 1.
            listener.onRepeatClick(target, ++repeatTimes);
            // The runnable posts itself again, so the chain goes on until removeCallbacks stops
            // it.
            handler.postDelayed(this, interval);
        }
    };

    public RepeatTouchListener(RepeatListener listener) {
        this(300L, listener);
    }

    public RepeatTouchListener(long interval, RepeatListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = v;
                repeatTimes = 0;
                v.setPressed(true);
                // Clears any chain still pending before a new one starts, so two chains never run
                // at once.
                handler.removeCallbacks(repeat);
                // Run directly, so step 1 happens during the press itself and step 2 comes one
                // interval later.
                repeat.run();
                return true;
            case MotionEvent.ACTION_MOVE:
                // While the finger stays inside the view's bounds the repeats go on. Otherwise
                // there is no break, so this falls through to the UP case and stops them.
                if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) {
                    return true;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                v.setPressed(false);
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }
}
