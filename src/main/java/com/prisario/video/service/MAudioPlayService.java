/*
 * Keeps video audio playing from a service. From onCreate until stopPlayback, it is registered
 * with PlayerManager as both callback and listener. Static running and instance expose the live
 * service to other classes, such as the notification receiver. onStartCommand chooses between a
 * fresh start and a resume based on an intent extra. Every state change refreshes
 * PlaybackStateManager and the notification.
 */
package com.prisario.video.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import util.ToastUtil;

import notify.PlaybackStateManager;
import notify.AudioNotification;
import app.sleep.PlayerCallback;
import app.sleep.PlayerListener;
import app.sleep.PlayerManager;
import com.prisario.mediaplayer.service.VideoPlayService;

import free.mediaplayer.mp3.audio.music.R;

public class MAudioPlayService extends VideoPlayService implements PlayerCallback, PlayerListener {

    private boolean fromMainActivity = true;
    private static boolean running;
    public static MAudioPlayService instance;

    /**
     * Clears the static flags first, so isRunning reports false and instance is null before the
     * cleanup runs. If canStartPlayList is true, it hands playback back to video through
     * resumeVideo. The service stops itself at the end.
     */
    public void stopPlayback(boolean canStartPlayList) {
        running = false;
        instance = null;
        PlayerManager.getInstance().setCallback((PlayerCallback) null);
        PlayerManager.getInstance().removeListener((PlayerListener) this);
        AudioNotification.get(this).cancel();
        PlaybackStateManager.getInstance().release();
        if (canStartPlayList) {
            PlayerManager.getInstance().resumeVideo();
        }
        ToastUtil.show(this, 0,getResources().getString(R.string.video_play_as_audio_toast_off));
        stopSelf();
    }

    @Override
    public void onSleepTimeout() {
        ToastUtil.show(this, 0, getResources().getString(R.string.video_player_is_sleep));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        instance = this;
        PlayerManager.getInstance().setCallback((PlayerCallback) this);
        PlayerManager.getInstance().addListener((PlayerListener) this);
        ToastUtil.show(this, 0, getResources().getString(R.string.video_play_as_audio_toast_on));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent, neither playback call is made and the code goes straight to the
        // superclass.
        if (intent != null) {
            // A missing extra defaults to true, which takes the startPlay path. False calls play
            // and pushes the new state to the notification right away.
            fromMainActivity = intent.getBooleanExtra("from_type_is_main", true);
            if (fromMainActivity) {
                PlayerManager.getInstance().startPlay();
            } else {
                PlayerManager.getInstance().play();
                onPlayStateChanged();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onPlayError(int what, int extra) {
        // Any error skips to the next item; what and extra are not examined.
        PlayerManager.getInstance().playNext(true);
    }

    @Override
    public void onProgressUpdate(int pos) {

    }

    @Override
    public void onCompletion() {
        // Completion handling is delegated to PlayerManager, with this service as the Context.
        PlayerManager.getInstance().handleCompletion((Context) this);
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayStateChanged() {
        PlaybackStateManager.getInstance().update();
        AudioNotification.get(this).show(this);
    }

}
