/*
 * Checks that SlidingUpPanelLayout shows only its panel's 60 px bar when collapsed, and that a tap
 * on the bar expands the panel to the top. It also checks that collapsePanel, the back action,
 * closes an expanded or still-opening panel, returns true when it does, and returns false once the
 * panel is already collapsed. Each test builds a fresh layout on screen through shownLayout and
 * lets animations finish by advancing the main looper by 2 s.
 */
package com.prisario.music.view.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player panel: a tap on the mini bar opens it; back closes it first, then goes on. */
@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    @Test
    public void tapOnBarExpandsAndBackCollapsesOnce() {
        SlidingUpPanelLayout layout = shownLayout();
        View panel = layout.getChildAt(1);
        // Collapsed, the panel's top sits 60 px above the layout's bottom, so only the bar shows.
        assertEquals(layout.getHeight() - 60, panel.getTop());

        long t = SystemClock.uptimeMillis();
        // The tap lands at y = top + 30, halfway down the 60 px bar; down and up come 50 ms apart
        // at the same point, so they count as a tap and not a drag.
        float y = panel.getTop() + 30;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0);
        layout.dispatchTouchEvent(down);
        layout.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, layout.getPanelState());
        assertEquals(0, panel.getTop());

        assertTrue(layout.collapsePanel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(layout.getHeight() - 60, panel.getTop());
        // The panel is already collapsed here, so collapsePanel returns false and the back press
        // goes on.
        assertFalse(layout.collapsePanel());
    }

    @Test
    public void backWhileThePanelOpensClosesItAgain() {
        SlidingUpPanelLayout layout = shownLayout();
        View panel = layout.getChildAt(1);

        // collapsePanel is called before the looper runs the expand animation, so it interrupts
        // the panel while it is still opening.
        layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        assertTrue(layout.collapsePanel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, layout.getPanelState());
        assertEquals(layout.getHeight() - 60, panel.getTop());
    }

    /** A panel layout on screen: a content view, and a panel whose 60 px bar shows when collapsed. */
    private static SlidingUpPanelLayout shownLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(activity);
        // Child 0 is the content, and child 1 is the panel, which the tests read back with
        // getChildAt(1).
        layout.addView(new FrameLayout(activity));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT: a full-width bar 60 px high, then a body that fills the rest of the
        // panel.
        panel.addView(new View(activity), new LinearLayout.LayoutParams(-1, 60));
        panel.addView(new View(activity), new LinearLayout.LayoutParams(-1, -1));
        layout.addView(panel);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }
}
