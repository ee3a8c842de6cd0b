/*
 * Asks the launcher to pin a widget and, if pinning is unsupported or refused, shows a dialog with
 * the steps to add it by hand. A confirmed pin comes back as a broadcast on this class's own
 * action, which the receiver turns into a toast, so the toast only appears between register and
 * unregister.
 */
package com.prisario.music.model.player.widget.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.music.activity.base.BaseActivity;

import app.dialog.WidgetTipsDialog;
import free.mediaplayer.mp3.audio.music.R;
import util.ActivityLauncher;
import util.ToastUtil;

/**
 * Adds a widget to the home screen: the launcher is asked to pin it where it can, else a
 * walkthrough shows how to add it by hand. A pinned widget is reported with a toast.
 */
public class AppWidgetAddHelper {
    private static final String ACTION_ADDED = "free.mediaplayer.mp3.audio.music.ACTION_WIDGET_ADDED";
    private final BaseActivity activity;
    private boolean registered;

    private final BroadcastReceiver addedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(context, R.string.widget_added);
        }
    };

    public AppWidgetAddHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void register() {
        ActivityLauncher.registerReceiver(activity, addedReceiver, new IntentFilter(ACTION_ADDED), false);
        registered = true;
    }

    public void unregister() {
        if (registered) {
            // The flag lets unregister run more than once, or without register, where
            // unregisterReceiver alone would throw.
            registered = false;
            activity.unregisterReceiver(addedReceiver);
        }
    }

    public void requestAddWidget(Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(activity);
        if (manager != null && manager.isRequestPinAppWidgetSupported()) {
            // The intent is bound to this package so only this app's receiver gets the
            // confirmation.
            Intent added = new Intent(ACTION_ADDED).setPackage(activity.getPackageName());
            PendingIntent callback = PendingIntent.getBroadcast(activity, 0, added,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // A false answer means the launcher declined the request, so the dialog below is shown
            // instead.
            if (manager.requestPinAppWidget(new ComponentName(activity, provider), null, callback)) {
                return;
            }
        }
        new WidgetTipsDialog().show(activity.getSupportFragmentManager(), null);
    }
}
