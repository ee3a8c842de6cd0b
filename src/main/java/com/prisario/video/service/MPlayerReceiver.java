/*
 * Handles broadcasts from the playback notification, one branch per action string: enter, close,
 * next and play. A null intent or null action is ignored, and any other action does nothing.
 */
package com.prisario.video.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.CommonUtils;
import notify.AudioNotification;
import notify.PanelHelper;
import app.sleep.PlayerManager;

public class MPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if ("mplayer_receiver_enter".equals(action)) {
            CommonUtils.openApp(context);
            PanelHelper.collapse(context);
        } else if ("mplayer_receiver_close".equals(action)) {
            // MAudioPlayService.instance is set only between the service's onCreate and
            // stopPlayback.
            MAudioPlayService service = MAudioPlayService.instance;
            // The instance is null when audio mode is not running, so close then only collapses
            // the panel. stopPlayback(true) also hands playback back through resumeVideo.
            if (service != null) {
                service.stopPlayback(true);
            }
            PanelHelper.collapse(context);
        } else if ("mplayer_receiver_next".equals(action)) {
            PlayerManager.getInstance().playNext(true);
        } else if ("mplayer_receiver_play".equals(action)) {
            // Toggles between pause and play. The notification is then updated so its controls
            // match the new state.
            if (PlayerManager.getInstance().isPlaying()) {
                PlayerManager.getInstance().pause();
            } else {
                PlayerManager.getInstance().play();
            }
            AudioNotification.get(context).update(context);
        }

    }
}
