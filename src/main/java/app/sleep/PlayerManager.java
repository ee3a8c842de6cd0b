package app.sleep;

import android.media.MediaPlayer;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;

import bus.EventBus;
import display.VideoDisplay;
import playerevent.MediaDisplayChangedEvent;
import playerevent.MusicStateEvent;
import settings.AppSettings;

/**
 * The video player: one MediaPlayer for the video screens and the floating window, with the queue
 * of videos it plays and the display it shows them on.
 */
public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    /** The player of the video being shown; null while no video is open. */
    private MediaPlayer player;
    private final List<MediaItem> queue = new ArrayList<>();
    private int index = -1;
    private VideoDisplay display = VideoDisplay.none();
    /** The set the queue was taken from (a folder, all videos). */
    private MediaSet currentMediaSet;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The item prepared in player; null while none is. */
    private MediaItem preparedItem;
    private boolean preparing;
    /** Where to go once preparing ends (-1: from the start), and whether to play then. */
    private int pendingSeek = -1;
    private boolean playWhenPrepared;

    /** Pauses the video when one is playing. */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            EventBus.getInstance().post(MusicStateEvent.create(false));
        }
    }

    /** Plays the current video: prepares it first when it is not the one loaded. */
    public void play() {
        MediaItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        if (item != preparedItem) {
            prepare(item);
            playWhenPrepared = true;
        } else if (preparing) {
            playWhenPrepared = true;
        } else if (!player.isPlaying()) {
            player.start();
            EventBus.getInstance().post(MusicStateEvent.create(true));
        }
    }

    private void prepare(MediaItem item) {
        release();
        player = new MediaPlayer();
        preparedItem = item;
        preparing = true;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (playWhenPrepared) {
                    mp.start();
                    EventBus.getInstance().post(MusicStateEvent.create(true));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                savePosition(0);
                EventBus.getInstance().post(MusicStateEvent.create(false));
            }
        });
        try {
            player.setDataSource(item.getPath());
            player.setSurface(display.getSurface());
            player.prepareAsync();
        } catch (Exception e) {
            release();
        }
    }

    /** Goes to position (ms); play says whether playback runs afterwards. */
    public void seekTo(int position, boolean play) {
        playWhenPrepared = play;
        if (player == null || preparing) {
            pendingSeek = position;
            if (play) {
                play();
            }
            return;
        }
        player.seekTo(position);
        if (play) {
            play();
        } else {
            pause();
        }
    }

    public int getCurrentPosition() {
        return player == null || preparing ? Math.max(0, pendingSeek) : player.getCurrentPosition();
    }

    public boolean isPreparing() {
        return preparing;
    }

    /** Stops playback and frees the player, remembering where the video stopped. */
    public void stop() {
        if (player != null && !preparing) {
            savePosition(player.getCurrentPosition());
        }
        release();
        EventBus.getInstance().post(MusicStateEvent.create(false));
    }

    /** Remembers position as where the current video last stopped. */
    public void savePosition(int position) {
        if (getCurrentItem() != null) {
            AppSettings.getInstance().setPlayPosition(getCurrentItem().getPath(), position);
        }
    }

    /** Moves to the next video (after the last: the first) and plays it. */
    public void next() {
        if (!queue.isEmpty()) {
            index = (index + 1) % queue.size();
            play();
        }
    }

    /** Moves to the previous video (before the first: the last) and plays it. */
    public void previous() {
        if (!queue.isEmpty()) {
            index = (index - 1 + queue.size()) % queue.size();
            play();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** The videos to play and the one to start with; playback begins on the player screen. */
    public void setQueue(List<MediaItem> items, int start) {
        queue.clear();
        queue.addAll(items);
        index = queue.isEmpty() ? -1 : Math.max(0, Math.min(start, queue.size() - 1));
    }

    public void setCurrentMediaSet(MediaSet set) {
        this.currentMediaSet = set;
    }

    /** The video to play, or null when the queue is empty. */
    public MediaItem getCurrentItem() {
        return index < 0 ? null : queue.get(index);
    }

    public VideoDisplay getVideoDisplay() {
        return display;
    }

    public VideoDisplay getMediaDisplay() {
        return display;
    }

    /** Moves the picture to the given display and tells the screens. */
    public void setVideoDisplay(VideoDisplay display) {
        this.display = display;
        if (player != null) {
            player.setSurface(display.getSurface());
        }
        EventBus.getInstance().post(MediaDisplayChangedEvent.create(display));
    }

    /** Frees the player; the queue is kept. */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        preparedItem = null;
        preparing = false;
    }
}
