package videocut;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The cut screen's preview player: plays the video between a start and an end time (ms), going
 * back to the start when it reaches the end, and reports its position while it plays.
 */
public class VideoCutController implements MediaPlayer.OnPreparedListener {
    /** Status: the file could not be opened, most likely for lack of storage access. */
    public static final int STATUS_NO_ACCESS = 2;

    public interface VideoCutControllerListener {
        /** The video is ready; media now knows its duration and picture size. */
        void onMediaLoaded(MediaItem media);

        /** The play position, in ms, while playing. */
        void onProgressChanged(int progress);

        /** true while playing (the play button is then hidden). */
        void setPlayButtonVisible(boolean vis);

        void onStatusChanged(int status);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoCutControllerListener listener;
    private MediaItem item;
    private boolean prepared;
    private int startTime;
    private int endTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!prepared || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= endTime) {
                pause();
                player.seekTo(startTime);
                position = startTime;
            } else {
                handler.postDelayed(this, 100);
            }
            listener.onProgressChanged(position);
        }
    };

    public void setListener(VideoCutControllerListener listener) {
        this.listener = listener;
    }

    /** Opens the video; onMediaLoaded follows once it is ready. */
    public void setMediaItem(MediaItem item) {
        this.item = item;
        try {
            player.setDataSource(item.getPath());
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onStatusChanged(STATUS_NO_ACCESS);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        item.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        if (item.getDuration() <= 0) {
            item.setDuration(mp.getDuration());
        }
        endTime = item.getDuration();
        listener.onMediaLoaded(item);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    /** Plays from the start time when the position is outside the range. */
    public void play() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        if (position < startTime || position >= endTime) {
            player.seekTo(startTime);
        }
        player.start();
        listener.setPlayButtonVisible(true);
        handler.post(ticker);
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(ticker);
            listener.setPlayButtonVisible(false);
        }
    }

    public void togglePlay() {
        if (prepared && player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void seekTo(int position, boolean play) {
        if (prepared) {
            player.seekTo(position);
            if (play) {
                play();
            }
        }
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void release() {
        handler.removeCallbacks(ticker);
        prepared = false;
        player.release();
    }
}
