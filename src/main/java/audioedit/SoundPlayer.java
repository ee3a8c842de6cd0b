package audioedit;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the range being edited with a MediaPlayer: playback runs from the start to the end
 * millisecond and stops there; listeners hear of play state changes and of the position every
 * 50 ms while playing.
 */
public class SoundPlayer implements Runnable, MediaPlayer.OnCompletionListener {

    public interface Listener {
        void onPlayStateChanged(boolean play);

        void onProgressChanged(int progress);
    }

    /** How far previous and next move per step, in milliseconds. */
    private static final int STEP = 1000;

    private final Music music;
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private boolean active;
    private int startMillis;
    private int endMillis = Integer.MAX_VALUE;

    public SoundPlayer(Music music) {
        this.music = music;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Opens the song's file (its path is the display name); false when it cannot be played. */
    public boolean prepare() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music.getDisplayName());
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    /** Current position in ms, -1 when nothing is prepared. */
    public int getPosition() {
        return mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition();
    }

    /** True from the first play until stop: paused playback keeps its position. */
    public boolean isActive() {
        return active;
    }

    public void setStartMillis(int startMillis) {
        this.startMillis = startMillis;
    }

    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    public void seekTo(int millis) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(millis);
            notifyProgress(millis);
        }
    }

    /** Plays from the range start (or the paused position inside the range), or pauses. */
    public void togglePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(this);
            notifyPlayState(false);
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (!active || position < startMillis || position >= endMillis) {
            mediaPlayer.seekTo(startMillis);
        }
        active = true;
        mediaPlayer.start();
        notifyPlayState(true);
        handler.post(this);
    }

    /** Ends playback and goes back to the range start. */
    public void stop() {
        handler.removeCallbacks(this);
        if (mediaPlayer != null && active) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            active = false;
            seekTo(startMillis);
            notifyPlayState(false);
        }
    }

    public void previous() {
        seekTo(Math.max(startMillis, getPosition() - STEP));
    }

    public void next() {
        seekTo(Math.min(Math.min(endMillis, getDuration()), getPosition() + STEP));
    }

    public void release() {
        handler.removeCallbacks(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        active = false;
    }

    @Override
    public void run() {
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (position >= endMillis) {
            stop();
            return;
        }
        notifyProgress(position);
        handler.postDelayed(this, 50);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    private void notifyProgress(int position) {
        for (Listener listener : listeners) {
            listener.onProgressChanged(position);
        }
    }

    private void notifyPlayState(boolean play) {
        for (Listener listener : listeners) {
            listener.onPlayStateChanged(play);
        }
    }
}
