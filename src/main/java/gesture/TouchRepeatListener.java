/*
 * Turns raw touches into click-like calls. A press schedules the repeating runnable, and a release
 * or cancel removes it. The repeated flag decides whether a release also counts as a tap.
 */
package gesture;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling of a hold-to-repeat button: held longer than the interval, repeatAction runs
 * once per interval until release; a shorter tap runs clickAction (repeatAction when none).
 */
public class TouchRepeatListener implements View.OnTouchListener {
    private final long interval;
    private final View.OnClickListener repeatAction;
    private final View.OnClickListener clickAction;
    /**
     * The view of the current press, read by the runnable, which takes no arguments.
     */
    private View target;
    private boolean repeated;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            repeated = true;
            repeatAction.onClick(target);
            // Reposts itself. With an interval of 100 ms, a 350 ms hold runs repeatAction at 100,
            // 200 and 300 ms, and no click follows.
            target.postDelayed(this, interval);
        }
    };

    public TouchRepeatListener(long interval, View.OnClickListener repeatAction) {
        this(interval, repeatAction, repeatAction);
    }

    public TouchRepeatListener(long interval, View.OnClickListener repeatAction, View.OnClickListener clickAction) {
        this.interval = interval;
        this.repeatAction = repeatAction;
        this.clickAction = clickAction;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                target = view;
                // Reset on each press, so an earlier hold does not suppress this tap.
                repeated = false;
                view.setPressed(true);
                view.postDelayed(repeat, interval);
                // Returning true for DOWN keeps the gesture's later events coming here. Because
                // every case returns true, the view's own touch handling never runs.
                return true;
            case MotionEvent.ACTION_UP:
                view.removeCallbacks(repeat);
                view.setPressed(false);
                if (!repeated) {
                    clickAction.onClick(view);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture stops repeating and runs no click.
                view.removeCallbacks(repeat);
                view.setPressed(false);
                return true;
            // Moves, even off the view, neither stop the repeat nor end the press.
            default:
                return true;
        }
    }
}
