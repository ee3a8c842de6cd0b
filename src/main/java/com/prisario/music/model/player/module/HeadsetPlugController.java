package com.prisario.music.model.player.module;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lb.library.AppManager;

import app.audio.AudioController;
import app.dialog.builder.MusicPreferences;
import permission.PermissionRequester;
import util.FeatureUtils;

/**
 * Bluetooth auto start: while the setting is on (and, from Android 12, the connect permission is
 * held) playback starts when a Bluetooth device connects.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    private static final HeadsetPlugController INSTANCE = new HeadsetPlugController();
    private boolean registered;

    public static HeadsetPlugController getInstance() {
        return INSTANCE;
    }

    /** Registers or drops the receiver to match the setting and the permission now. */
    public void refresh() {
        Context context = AppManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        boolean wanted = MusicPreferences.getInstance().isBluetoothAutoStart() && (!FeatureUtils.isAtLeastS()
                || PermissionRequester.hasPermissions(context, android.Manifest.permission.BLUETOOTH_CONNECT));
        if (wanted && !registered) {
            context.registerReceiver(this, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        } else if (!wanted && registered) {
            context.unregisterReceiver(this);
        }
        registered = wanted;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MusicPreferences.getInstance().isBluetoothAutoStart() && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().play();
        }
    }
}
