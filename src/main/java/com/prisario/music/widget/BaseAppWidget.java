/*
 * Forwards home-screen widget lifecycle events to the audio controller's widget controller, using
 * a key that each subclass supplies. Updates and deletions notify that controller with
 * getWidgetKey() rather than with the widget ids. Option changes and every incoming broadcast are
 * only logged, and only when DebugConfig.DEBUG is on.
 */
package com.prisario.music.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import util.IntentUtil;

import app.audio.AudioController;

import java.util.Arrays;

import util.DebugConfig;

public abstract class BaseAppWidget extends AppWidgetProvider {
    /**
     * Key that identifies this widget kind to the widget controller; the same value is sent for
     * every instance of the subclass.
     */
    public abstract String getWidgetKey();

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        if (DebugConfig.DEBUG) {
            Log.e("BaseAppWidget", "onAppWidgetOptionsChanged :" + getClass().getName() + " appWidgetIds:" + appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Only the key is reported, so the controller learns that this kind of widget lost
        // instances, not which ids were removed.
        AudioController.getInstance().getWidgetController().onAppWidgetDeleted(getWidgetKey());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugConfig.DEBUG) {
            Log.e("BaseAppWidget", "onReceive :" + getClass().getName() + " intent:" + IntentUtil.describe(intent));
        }
        // The framework's onReceive dispatches the broadcast to callbacks such as onUpdate and
        // onDeleted, so the debug log above appears before them.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (DebugConfig.DEBUG) {
            // appWidgetIds is null-guarded here only for the log; the controller call below never
            // reads the ids.
            Log.e("BaseAppWidget", "onUpdate :" + getClass().getName() + " appWidgetIds:" + (appWidgetIds == null ? "null" : Arrays.toString(appWidgetIds)));
        }
        AudioController.getInstance().getWidgetController().onAppWidgetUpdated(getWidgetKey());
    }
}
