package app.timer;

import android.content.Context;

import app.audio.AudioController;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/**
 * Tells the user what the sleep timer was set to: off, or the minutes until playback stops.
 */
public class SleepTimerCallback implements AudioController.SleepCallback {

    @Override
    public void onSleepTimerSet(Context context, int minutes) {
        if (context == null) {
            return;
        }
        if (minutes <= 0) {
            ToastUtil.show(context, R.string.sleep_close);
        } else {
            ToastUtil.showText(context, context.getString(R.string.sleep_mode_tips, String.valueOf(minutes)));
        }
    }
}
