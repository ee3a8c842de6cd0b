/*
 * Places a 4x1 widget with ShadowAppWidgetManager, opens its configuration screen from the
 * widget's own settings button, changes theme and opacity, then checks the widget's view. A second
 * test opens the add-widget tips from the widget list. layout measures a view at exactly 480 px
 * wide and at most 800 px tall, then lays it out at the measured height, so RecyclerView rows bind
 * and the seek bar has a size to touch.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppManager;
import com.prisario.music.widget.WidgetProvider4x1;

import java.time.Duration;

import free.mediaplayer.mp3.audio.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** Widgets: the settings button of a placed widget restyles it; the widget list explains how to add one. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWidgetConfigTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    @Test
    public void themeAndOpacityAreSavedAndShownOnTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        AppManager.getInstance().attach(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget registers a widget of WidgetProvider4x1 with the widget_4x1 layout and
        // returns its id, which getViewFor uses to reach its view.
        int widgetId = widgets.createWidget(WidgetProvider4x1.class, R.layout.widget_4x1);
        idle(10);

        // The widget's settings button opens the configuration screen for its size.
        widgets.getViewFor(widgetId).findViewById(R.id.widget_setting).performClick();
        // The widget's click starts the activity through the application, so the Intent is read
        // from the application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWidgetConfig.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityWidgetConfig> controller = Robolectric.buildActivity(ActivityWidgetConfig.class, intent).setup();
        ActivityWidgetConfig activity = controller.get();
        idle(100);

        // Third colour theme (blue), then the opacity bar dragged to its middle.
        RecyclerView themes = activity.findViewById(R.id.widget_theme_recycler);
        layout(themes);
        // Position 2 is the third colour theme; the assertions at the end expect it to give the
        // blue background.
        themes.findViewHolderForAdapterPosition(2).itemView.performClick();
        View bar = activity.findViewById(R.id.widget_opacity_seek);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart, both at the bar's horizontal middle and half its height,
        // set the value without a drag in between.
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // A touch at the middle of the bar must read 50%.
        assertEquals("50%", ((TextView) activity.findViewById(R.id.widget_opacity_seek_text)).getText().toString());
        activity.findViewById(R.id.widget_save).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        ImageView background = widgets.getViewFor(widgetId).findViewById(R.id.widget_background_image);
        // getCreatedFromResId tells which drawable resource the widget background was created
        // from.
        assertEquals(R.drawable.widget_bg_blue, shadowOf(background.getDrawable()).getCreatedFromResId());
        // 50% opacity on the 0–255 alpha scale: 255 × 0.5 = 127.5, which the widget must show as
        // 128.
        assertEquals(128, background.getImageAlpha());
    }

    @Test
    public void widgetListShowsHowToAddAWidget() throws Exception {
        AppManager.getInstance().attach(RuntimeEnvironment.getApplication());
        ActivityWidget activity = Robolectric.buildActivity(ActivityWidget.class).setup().get();
        idle(100);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        layout(list);
        // Row 0's click shows a dialog; ShadowDialog.getLatestDialog returns the most recently
        // shown one.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        // This launcher cannot pin widgets: the walkthrough opens, and its arrow turns the page.
        View tips = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView text = tips.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.dlg_add_widget_tips_1), text.getText().toString());
        tips.findViewById(R.id.dialog_widget_right).performClick();
        // 500 ms of simulated time lets the page turn run before the second tip text is checked.
        idle(500);
        assertEquals(activity.getString(R.string.dlg_add_widget_tips_2), text.getText().toString());
    }
}
