package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.audio.AudioController;
import policy.MediaKeyPolicy;

/**
 * Media buttons (headset, Bluetooth, the media session): play/pause, next, previous, play, pause
 * and stop. A single press of the headset button toggles play/pause, a double press plays the next
 * song and a triple press the previous one.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    /** Presses closer together than this count as one double or triple press. */
    private static final long MULTI_CLICK_DELAY = 400L;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int clickCount;

    private static final Runnable clickTask = new Runnable() {
        @Override
        public void run() {
            int count = clickCount;
            clickCount = 0;
            if (count >= 3) {
                AudioController.getInstance().playPrevious();
            } else if (count == 2) {
                AudioController.getInstance().playNext();
            } else if (count == 1) {
                AudioController.getInstance().playOrPause();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (handleKeyEvent(event) && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    /** Handles a media key's down event; true when the key was one of the media keys. */
    public static boolean handleKeyEvent(KeyEvent event) {
        if (event == null || !MediaKeyPolicy.getInstance().isKeyControlAllowed()) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            // Up events and held keys belong to a press already handled.
            return isMediaKey(event.getKeyCode());
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                handlePlayPauseKey();
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                AudioController.getInstance().playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                AudioController.getInstance().playPrevious();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (MediaKeyPolicy.getInstance().isPlayEnabled()) {
                    AudioController.getInstance().play();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                AudioController.getInstance().pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                AudioController.getInstance().stopPlayback();
                return true;
            default:
                return false;
        }
    }

    private static boolean isMediaKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return true;
            default:
                return false;
        }
    }

    /**
     * One press of the play/pause (headset) key. The action waits a moment for further presses:
     * one press toggles play/pause, two play the next song, three the previous one.
     */
    public static void handlePlayPauseKey() {
        clickCount++;
        handler.removeCallbacks(clickTask);
        if (clickCount >= 3) {
            clickTask.run();
        } else {
            handler.postDelayed(clickTask, MULTI_CLICK_DELAY);
        }
    }
}
