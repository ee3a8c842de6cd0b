/*
 * Repeats a callback while a view is held. ACTION_DOWN fires it at once and schedules run on the
 * main looper after 400 ms; run fires it again and reschedules itself every 100 ms. ACTION_UP or
 * ACTION_CANCEL removes the pending run and clears pressedView.
 */
package audioedit;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls back once when a view is pressed and then again every 100 ms while it is held (after
 * 400 ms), as fast forward and rewind buttons do.
 */
public class HoldTouchListener implements View.OnTouchListener, Runnable {

    public interface Callback {
        void onFastForward(View view);
    }

    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only between down and up or cancel; run stops repeating once it is null.
     */
    private View pressedView;

    public HoldTouchListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A disabled view gets no callback and no scheduled repeat, and returning false
                // leaves the press unhandled here.
                if (!v.isEnabled()) {
                    return false;
                }
                pressedView = v;
                v.setPressed(true);
                callback.onFastForward(v);
                handler.postDelayed(this, 400);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(this);
                v.setPressed(false);
                pressedView = null;
                return true;
        }
        return true;
    }

    @Override
    public void run() {
        if (pressedView != null) {
            callback.onFastForward(pressedView);
            handler.postDelayed(this, 100);
        }
    }
}
