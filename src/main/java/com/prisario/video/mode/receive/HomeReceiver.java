package com.prisario.video.mode.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bus.EventBus;
import home.HomeKeyEvent;

/**
 * Hears the system close its dialogs because the home or recent-apps key was pressed, and tells
 * the player screen through a HomeKeyEvent.
 */
public class HomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            EventBus.getInstance().post(new HomeKeyEvent());
        }
    }
}
