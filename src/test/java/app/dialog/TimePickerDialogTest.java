/*
 * Opens TimePickerDialog at 1:30 over ActivitySleep and drags the hour wheel upward by one row in
 * four touch events. After letting the wheel settle it presses OK, then checks that "sleep_time"
 * in MusicPreferences holds minutes: 2 * 60 + 30 = 150.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.activity.ActivitySleep;

import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sleep time picker: dragging the hour wheel up one row and pressing OK saves 1 h more. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {

    /**
     * Every event has downTime 0 and x at half the view's width. Each is recycled after dispatch
     * because obtain takes it from a shared pool.
     */
    private static void touch(View view, int action, long time, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragHourWheelThenOkSavesTheNewTime() {
        ActivitySleep activity = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        TimePickerDialog dialog = TimePickerDialog.newInstance(1, 30);
        dialog.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        View hourWheel = root.findViewById(R.id.wheel_hour);
        // A row is 40 scaled pixels; at scaledDensity 1 the finger goes from y 100 to 60.
        float row = 40 * hourWheel.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        // A slow drag of one row upwards brings the next hour to the middle.
        touch(hourWheel, MotionEvent.ACTION_DOWN, t, 100);
        // Moves spread over 1.5 s make a slow drag, so the wheel moves by the distance dragged
        // rather than flinging further.
        touch(hourWheel, MotionEvent.ACTION_MOVE, t + 500, 100 - row / 2);
        touch(hourWheel, MotionEvent.ACTION_MOVE, t + 1000, 100 - row);
        touch(hourWheel, MotionEvent.ACTION_UP, t + 1500, 100 - row);
        // 500 ms of simulated time lets the wheel's settling finish before OK reads the hour.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        root.findViewById(R.id.ok).performClick();
        assertEquals(2 * 60 + 30, MusicPreferences.getInstance().getInt("sleep_time", 0));
    }
}
