package app.sleep;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bus.EventBus;
import display.VideoDisplay;
import loader.MediaLoader;
import playerevent.MediaDisplayChangedEvent;
import playerevent.MusicProgressEvent;
import playerevent.MusicStateEvent;
import playerevent.MediaPreparedEvent;
import playerevent.VideoPlayCompleteEvent;
import itemevent.MediaItemChangedEvent;
import event.SpeedChangeEvent;
import event.ABSelectEvent;
import event.ABStateEvent;
import window.FloatingWindow;
import com.lb.library.AppManager;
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
    /** Where the player stood when it was last released (ms). */
    private int releasedPosition;
    /** The video stop() freed: played again, it goes on from releasedPosition. */
    private MediaItem stoppedItem;
    /** Whether the open video ran to its end and has not been started or moved since. */
    private boolean completed;

    /** Pauses the video when one is playing. */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            postState(false);
        }
    }

    /** Plays the current video: prepares it first when it is not the one loaded. */
    public void play() {
        MediaItem item = getCurrentItem();
        if (item == null) {
            return;
        }
        if (item != preparedItem) {
            if (item == stoppedItem && pendingSeek < 0) {
                pendingSeek = releasedPosition;
            }
            stoppedItem = null;
            prepare(item);
            playWhenPrepared = true;
        } else if (preparing) {
            playWhenPrepared = true;
        } else if (!player.isPlaying()) {
            completed = false;
            player.start();
            postState(true);
        }
    }

    private void prepare(MediaItem item) {
        release();
        player = new MediaPlayer();
        preparedItem = item;
        preparing = true;
        EventBus.getInstance().post(MediaItemChangedEvent.create(item));
        EventBus.getInstance().post(MediaPreparedEvent.create(item, true));
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                preparedItem.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                applySpeed();
                if (pendingSeek >= 0) {
                    mp.seekTo(pendingSeek);
                    pendingSeek = -1;
                }
                if (playWhenPrepared) {
                    mp.start();
                    postState(true);
                }
                // Told once it plays: the screens see the state the video was opened to.
                EventBus.getInstance().post(MediaPreparedEvent.create(preparedItem, false));
                for (PlayerListener listener : listeners) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
                savePosition(0);
                postState(false);
                // The player screen decides what follows its video; else the callback, else the queue goes on.
                if (videoMode) {
                    EventBus.getInstance().post(new VideoPlayCompleteEvent());
                } else if (callback != null) {
                    callback.onCompletion();
                } else {
                    handleCompletion(null);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                postState(false);
                if (callback != null) {
                    callback.onPlayError(what, extra);
                }
                return true;
            }
        });
        try {
            player.setDataSource(item.getPath());
            player.setSurface(display.getSurface());
            player.prepareAsync();
        } catch (Exception e) {
            release();
            postState(false);
            // Told afterwards, as the player tells its errors: the callback may prepare the next video.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                    }
                }
            });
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
        completed = false;
        player.seekTo(position);
        if (play) {
            play();
        } else {
            pause();
        }
    }

    public int getCurrentPosition() {
        if (player == null && pendingSeek < 0) {
            return releasedPosition;
        }
        return player == null || preparing ? Math.max(0, pendingSeek) : player.getCurrentPosition();
    }

    public boolean isPreparing() {
        return preparing;
    }

    /** Stops playback and frees the player, remembering where the video stopped. */
    public void stop() {
        if (player != null && !preparing && !completed) {
            savePosition(player.getCurrentPosition());
        }
        release();
        stoppedItem = getCurrentItem();
        postState(false);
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
        stoppedItem = null;
        index = queue.isEmpty() ? -1 : Math.max(0, Math.min(start, queue.size() - 1));
        StringBuilder paths = new StringBuilder();
        for (MediaItem item : queue) {
            paths.append(item.getPath()).append('\n');
        }
        AppSettings.getInstance().setQueuePaths(paths.toString());
    }

    public void setCurrentMediaSet(MediaSet set) {
        this.currentMediaSet = set;
    }

    public void setPlaySet(MediaSet set) {
        setCurrentMediaSet(set);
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
        videoMode = display.getType() == 1;
        if (display.getType() != 3) {
            FloatingWindow.hide();
        }
        if (player != null) {
            player.setSurface(display.getSurface());
        }
        EventBus.getInstance().post(MediaDisplayChangedEvent.create(display));
    }

    /** The one that decides what follows a completion or an error; null: the player just stops. */
    private PlayerCallback callback;
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean stopAfterCurrent;
    /** Once a second while playing: the position, to the bus and the listeners. */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                int position = getCurrentPosition();
                if (isABLoop() && position >= pointB) {
                    player.seekTo(position = pointA);
                }
                EventBus.getInstance().post(MusicProgressEvent.create(position));
                for (PlayerListener listener : listeners) {
                    listener.onProgressUpdate(position);
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void postState(boolean playing) {
        EventBus.getInstance().post(MusicStateEvent.create(playing));
        for (PlayerListener listener : listeners) {
            listener.onPlayStateChanged();
        }
        handler.removeCallbacks(progressTick);
        if (playing) {
            handler.postDelayed(progressTick, 1000);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /** Starts the current video afresh as sound only (no picture). */
    public void startPlay() {
        release();
        setVideoDisplay(VideoDisplay.none());
        play();
    }

    /** Back from sound only: plays on where there is a picture, else pauses there to go on later. */
    public void resumeVideo() {
        if (display.getSurface() != null) {
            play();
        } else {
            pause();
            savePosition(getCurrentPosition());
        }
    }

    /** Moves to the next video; after the last one wraps to the first when wrap is true, else stops. */
    public void playNext(boolean wrap) {
        if (wrap || index < queue.size() - 1) {
            next();
        } else {
            stop();
        }
    }

    /** The sleep timer's "stop after current": the video playing now is the last one. */
    public void enableStopAfterCurrent() {
        stopAfterCurrent = true;
    }

    /**
     * A video ended: stops there when the sleep timer says so, or when the queue plays once and the
     * next video is not to follow; else goes on through the queue.
     */
    public void handleCompletion(Context context) {
        if (stopAfterCurrent) {
            stopAfterCurrent = false;
            if (callback != null) {
                callback.onSleepTimeout();
            }
        } else if (playMode == 2) {
            seekTo(0, true);
        } else if (playMode == 0 && !AppSettings.getInstance().isAutoPlay()) {
            stop();
        } else {
            playNext(playMode == 1);
        }
    }

    /** Whether a player screen shows the video (it then handles the end of each video). */
    private boolean videoMode;
    /** 0: the queue once through, 1: the queue again and again, 2: the same video again. */
    private int playMode;
    private boolean seeking;
    private float speed = 1f;
    private final SleepOption sleepOption = new SleepOption();

    /**
     * What the sleep timer was set as, by the menu that sets it: 0 nothing yet, 1 the end of the
     * video, 2 a time from the list, 3 a time of one's own, 4 off.
     */
    public static class SleepOption {
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public SleepOption getSleepOption() {
        return sleepOption;
    }

    /** The sleep timer was turned off. */
    public void onSleepTimerClosed() {
        sleepOption.setType(4);
        stopAfterCurrent = false;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /** Tells the screens the display again (the mini player shows the video that stopped). */
    public void notifyDisplayChanged() {
        EventBus.getInstance().post(MediaDisplayChangedEvent.create(display));
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getItemCount() {
        return queue.size();
    }

    public int getIndex() {
        return index;
    }

    /** A copy of the queue. */
    public List<MediaItem> getQueue() {
        return new ArrayList<>(queue);
    }

    /** Takes items as the queue, index as the current video, to start at position (ms) when played. */
    public void setPlaylist(List<MediaItem> items, int index, int position) {
        setQueue(items, index);
        release();
        pendingSeek = position > 0 ? position : -1;
    }

    /** Whether the user is dragging the seek bar. */
    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /** Playback speed; 1 is normal. */
    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
        EventBus.getInstance().post(SpeedChangeEvent.create(speed));
    }

    private void applySpeed() {
        // Speeds need API 23; Robolectric's player has no PlaybackParams.
        if (player != null && !preparing && android.os.Build.VERSION.SDK_INT >= 23 && player.getPlaybackParams() != null) {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
            // Setting a speed starts a paused player: it is paused again.
            if (!playing) {
                player.pause();
            }
        }
    }

    /** Moves the picture to the floating window (over other apps); play starts it there. */
    public void switchToFloatingWindow(boolean play) {
        FloatingWindow.show(AppManager.getInstance().getApplication());
        setVideoDisplay(VideoDisplay.floating(null));
        if (play) {
            play();
        }
    }

    /** The audio session of the open video; 0 while none is open (the sound effects attach to it). */
    public int getAudioSessionId() {
        return player == null ? 0 : player.getAudioSessionId();
    }

    /** The left and right volumes (0..1) of the video's sound: the balance of the sound effects. */
    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /**
     * Takes the queue again from its set, as videos were deleted or restored meanwhile; the
     * video being played stays current (a queue without it is left as it is).
     */
    public void refreshPlaylist() {
        MediaItem current = getCurrentItem();
        if (currentMediaSet == null) {
            return;
        }
        List<MediaItem> items = MediaLoader.loadMediaItems(1, currentMediaSet, true);
        for (int i = 0; i < items.size(); i++) {
            if (current == null || items.get(i).getPath().equals(current.getPath())) {
                if (current != null) {
                    items.set(i, current);
                }
                setQueue(items, i);
                return;
            }
        }
    }

    public int getQueueSize() {
        return getItemCount();
    }

    /** The floating window shows pictures only: no video, or a sound file, is not for it. */
    public boolean isFloatUnsupported() {
        return getCurrentItem() == null || getCurrentItem().isAudio();
    }

    public void startFloatPlay(boolean play) {
        switchToFloatingWindow(play);
    }

    /** The A-B loop: points in ms (-1 not set) in the video abItem; past B playback goes back to A. */
    private int pointA = -1, pointB = -1;
    private MediaItem abItem;

    /** On while both points are set, B after A, in the current video. */
    public boolean isABLoop() {
        return abItem != null && abItem == getCurrentItem() && pointA >= 0 && pointB > pointA;
    }

    public boolean isInABRange(int position) {
        return position >= pointA && position <= pointB;
    }

    public int getPointA() {
        return pointA;
    }

    public int getPointB() {
        return pointB;
    }

    /** Sets the loop's start in the current video (a B not after it is dropped). */
    public void setPointA(int position) {
        pointA = position;
        if (pointB <= position) {
            pointB = -1;
        }
        abItem = getCurrentItem();
        postAB();
    }

    public void setPointB(int position) {
        pointB = position;
        abItem = getCurrentItem();
        postAB();
    }

    public void clearABLoop() {
        pointA = pointB = -1;
        postAB();
    }

    /** Tells the seek bar the points and whether the loop is on. */
    private void postAB() {
        EventBus.getInstance().post(new ABSelectEvent(pointA, pointB));
        EventBus.getInstance().post(new ABStateEvent(isABLoop()));
    }

    /** Frees the player; the queue and where the player stood are kept. */
    public void release() {
        releasedPosition = player != null && !preparing && !completed ? player.getCurrentPosition() : 0;
        completed = false;
        if (player != null) {
            player.release();
            player = null;
        }
        preparedItem = null;
        preparing = false;
    }
}
