package app.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.base.MusicStateListener;
import app.equalizer.EqualizerManager;
import app.dialog.builder.MusicPreferences;
import app.playmode.PlayMode;
import data.MusicDataManager;
import db.TaskExecutor;
import listener.AudioListener;
import player.VolumeController;

/**
 * The music playback engine: the play queue, one android.media.MediaPlayer, the play mode,
 * audio focus and the sleep timer. Screens register as listeners and are told on the main thread
 * about song, state, progress, mode and queue changes. The queue, the current song and its
 * position are saved and come back after a restart (without starting playback). While a song is
 * playing, MusicPlayService runs in the foreground with the notification.
 * <p>
 * Queue entries carry a unique temp id (Music.copyWithNewId), so one song can be queued twice and
 * each entry can still be removed on its own.
 */
public class AudioController {
    private static final String TAG = "AudioController";
    private static final String QUEUE_PREFS = "audio_queue";
    private static final String KEY_QUEUE = "queue";
    /** Progress is sent to listeners (and saved) this often while playing. */
    private static final long PROGRESS_INTERVAL = 500L;
    /** Previous restarts the current song instead when it has played longer than this. */
    private static final int PREVIOUS_RESTART_MS = 3000;
    /** After this many failed songs in a row the engine stops instead of skipping on. */
    private static final int MAX_ERRORS_IN_ROW = 5;
    /** Volume fade lengths for play and pause, and the step of every fade. */
    private static final int FADE_IN_MS = 800;
    private static final int FADE_OUT_MS = 400;
    private static final long FADE_STEP_MS = 50L;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;

    /** Sleep timer states, as app.sleep.SleepTimer numbers them. */
    public static final int SLEEP_COUNTING = 0;
    public static final int SLEEP_WAIT_SONG_END = 1;
    public static final int SLEEP_FINISHED = 2;
    public static final int SLEEP_OFF = 3;

    private static volatile AudioController instance;

    private final Object lock = new Object();
    private final List<Music> queue = new ArrayList<>();
    /** Entries (by temp id) already played in this shuffle round. */
    private final Set<Integer> shufflePlayed = new HashSet<>();
    /** Entries played before, newest last, for previous in shuffle mode. */
    private final List<Integer> history = new ArrayList<>();
    private final List<MusicStateListener> listeners = new CopyOnWriteArrayList<>();
    private final List<PlayerListener> sleepListeners = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int index = -1;
    private PlayMode playMode;
    private MediaPlayer player;
    private int state = STATE_IDLE;
    private boolean prepared;
    private boolean playWhenPrepared;
    /** Position to seek to once the current song is prepared. */
    private int pendingSeek;
    /** Entry (temp id) whose file failed to play; -1 when the current one is fine. */
    private int invalidTempId = -1;
    private int errorsInRow;
    private boolean ducked;
    private final FadeSettings fadeSettings = new FadeSettings();
    /** The fade's share of the volume (0..1), where it goes and how much it moves per step. */
    private float fadeLevel = 1f;
    private final ReplayGain replayGain = new ReplayGain();
    private float fadeTarget = 1f;
    private float fadeStep;
    /** A pause waits for the fade-out to end. */
    private boolean pauseAfterFade;
    /** The song now starting followed the previous one by itself (cross-fade fades it in). */
    private boolean startedByCompletion;
    private boolean resumeOnFocusGain;
    private boolean hasFocus;
    private Object focusRequest;
    private boolean restored;

    private int sleepState = SLEEP_OFF;
    private int sleepMinutes;
    private long sleepDeadline;

    public interface PlayerListener {
        /** The sleep timer's state (SLEEP_*) and the time left in milliseconds. */
        void onTimerStateChanged(int state, long remaining);
    }

    /** Called once a sleep timer has been set, to tell the user. */
    public interface SleepCallback {
        void onSleepTimerSet(Context context, int minutes);
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (state == STATE_PLAYING) {
                int position = getPlayPosition();
                fadeOutSongEnd(position);
                for (MusicStateListener listener : listeners) {
                    listener.onProgress(position);
                }
                saveProgress(position);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (sleepState != SLEEP_COUNTING) {
                return;
            }
            long remaining = sleepDeadline - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                dispatchSleepState();
                handler.postDelayed(this, Math.min(1000L, remaining));
            } else if (MusicPreferences.getInstance().isTimerAfterPlay() && isPlaying()) {
                // Let the current song end first; onCompletion finishes the timer.
                sleepState = SLEEP_WAIT_SONG_END;
                dispatchSleepState();
            } else {
                finishSleepTimer();
            }
        }
    };

    private final Runnable fadeTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            float next = fadeLevel + fadeStep;
            if ((fadeStep >= 0 && next >= fadeTarget) || (fadeStep < 0 && next <= fadeTarget)) {
                fadeLevel = fadeTarget;
                applyVolume();
                if (pauseAfterFade && fadeTarget == 0f) {
                    pauseAfterFade = false;
                    pauseNow();
                }
                return;
            }
            fadeLevel = next;
            applyVolume();
            handler.postDelayed(this, FADE_STEP_MS);
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasFocus = true;
                    ducked = false;
                    applyVolume();
                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false;
                        play();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    ducked = true;
                    applyVolume();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A call or a short sound: pause now and go on when the focus comes back.
                    resumeOnFocusGain = isPlaying();
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasFocus = false;
                    resumeOnFocusGain = false;
                    // Another app took the audio for good: the next music screen offers to resume.
                    if (isPlaying() && MusicPreferences.getInstance().getBoolean("resume_play_dialog", true)) {
                        VolumeController.getInstance().setResumeDialogPending(true);
                    }
                    pause();
                    break;
                default:
                    break;
            }
        }
    };

    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                }
            }
        }
        // Built before the Application was attached: the saved queue comes back on a later call.
        if (!instance.restored) {
            instance.restoreQueue();
        }
        return instance;
    }

    private AudioController() {
        MusicPreferences prefs = MusicPreferences.getInstance();
        playMode = new PlayMode(prefs.getLoopMode(), prefs.getRandomMode());
        restoreQueue();
    }

    private Context getContext() {
        return AppManager.getInstance().getContext();
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(MusicStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MusicStateListener listener) {
        listeners.remove(listener);
    }

    /** The registered listeners, in registration order (a snapshot). */
    public List getListeners() {
        return new ArrayList<>(listeners);
    }

    /** The registered listeners that are screens (activities), in registration order. */
    public List getActivityList() {
        List<Activity> activities = new ArrayList<>();
        for (MusicStateListener listener : listeners) {
            if (listener instanceof Activity) {
                activities.add((Activity) listener);
            }
        }
        return activities;
    }

    /** Sends an event to every listener's onEvent, on the main thread. */
    public void notifyListeners(final Object event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (MusicStateListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }

    /** Like notifyListeners, but always delivered later from the main loop, never inside the call. */
    public void postEvent(final Object event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListeners(event);
            }
        });
    }

    /** The library changed: every list re-reads what it shows. */
    public void notifyDataChanged() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (MusicStateListener listener : listeners) {
                    listener.onMusicListChanged();
                }
            }
        });
    }

    /**
     * The library changed (songs edited, deleted, sorted, scanned): the queue entries are read
     * again from the database on a worker thread, entries of songs no longer in the library leave
     * the queue, and every list re-reads what it shows.
     */
    public void notifyQueueUpdated() {
        final List<Music> entries = getMusicList(false);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<Music> fresh = entries.isEmpty()
                        ? new ArrayList<Music>() : MusicDataManager.getInstance().loadMusicsFromList(entries);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        applyLibrary(entries, fresh);
                        notifyDataChanged();
                    }
                });
            }
        });
    }

    /** Takes the library's rows into the queue entries; entries without a row (or deleted) go. */
    private void applyLibrary(List<Music> entries, List<Music> fresh) {
        List<Music> gone = new ArrayList<>();
        List<Music> updated = new ArrayList<>();
        for (Music entry : entries) {
            int i = fresh.indexOf(entry);
            if (i < 0 || fresh.get(i).getMediaType() != 1 || fresh.get(i).isHidden()) {
                gone.add(entry);
            } else {
                updated.add(fresh.get(i));
            }
        }
        updateMusics(updated);
        removeEntries(gone, true);
    }

    /** The skin changed: the notification is redrawn with it. */
    public void notifyThemeChanged() {
        updateRemoteState();
    }

    private void notifyMusicChanged() {
        Music music = getCurrentMusic();
        for (MusicStateListener listener : listeners) {
            listener.onMusicChanged(music);
        }
    }

    private void notifyQueueChanged() {
        saveQueue();
        for (MusicStateListener listener : listeners) {
            if (listener instanceof AudioListener) {
                ((AudioListener) listener).onQueueChanged();
            }
            // The queue screens show the queue through onMusicListChanged.
            listener.onMusicListChanged();
        }
        updateRemoteState();
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        boolean wasPlaying = state == STATE_PLAYING;
        state = newState;
        for (MusicStateListener listener : listeners) {
            if (listener instanceof AudioListener) {
                ((AudioListener) listener).onStateChanged(newState);
            }
        }
        boolean playing = newState == STATE_PLAYING;
        if (wasPlaying != playing) {
            for (MusicStateListener listener : listeners) {
                listener.onPlayStateChanged(playing);
            }
        }
        if (playing) {
            progressTask.run();
        } else {
            handler.removeCallbacks(progressTask);
            saveProgress(getPlayPosition());
        }
        updateRemoteState();
    }

    // ---------------------------------------------------------------- queue

    /** How many entries the queue holds. */
    public int getListSize() {
        synchronized (lock) {
            return queue.size();
        }
    }

    /** The index of the current entry in the queue, or -1 when the queue is empty. */
    public int getPlayingIndex() {
        synchronized (lock) {
            return index;
        }
    }

    /**
     * The queue in its order, as a new list. With copy false the list holds the queue's own
     * entries; with copy true it holds copies (keeping each entry's temp id), for work off the main
     * thread or lists that edit what they hold.
     */
    public List<Music> getMusicList(boolean copy) {
        synchronized (lock) {
            List<Music> list = new ArrayList<>(queue.size());
            for (Music music : queue) {
                list.add(copy ? copyEntry(music) : music);
            }
            return list;
        }
    }

    /** The current entry; a placeholder song (Music.createDefault) when the queue is empty. */
    public Music getCurrentMusic() {
        synchronized (lock) {
            if (index >= 0 && index < queue.size()) {
                return queue.get(index);
            }
        }
        return Music.createDefault();
    }

    /** True when the current song could not be played (or there is none). */
    public boolean isCurrentInvalid() {
        Music music = getCurrentMusic();
        return !music.isValid() || music.getTempId() == invalidTempId;
    }

    /** Replaces the queue with the set's songs and plays the first one (in order). */
    public void playMusicSetAt(MusicSet set, int position) {
        List<Music> list = MusicDataManager.getInstance().getMusicList(set);
        // The set menu calls this from a worker thread: the queue's listeners are views.
        runOnMain(() -> playList(list, position, true));
    }

    /**
     * Shuffle play of a set: the queue becomes the given songs (the set's songs when null), shuffle
     * is switched on and a random song starts.
     */
    public void playMusicSet(MusicSet set, List<Music> musics) {
        List<Music> list = musics != null ? musics : MusicDataManager.getInstance().getMusicList(set);
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!playMode.isRandom()) {
            setAudioMode(playMode.toggleShuffle());
        }
        playList(list, random.nextInt(list.size()), true);
    }

    /** Same as playMusicSet: the set's songs in random order. */
    public void shuffleAll(MusicSet set, List<Music> musics) {
        playMusicSet(set, musics);
    }

    /**
     * A song was tapped in a list of the set: the queue becomes the list and the song plays. When
     * the song is already current in the same queue, option 1 (the player screen opens) keeps it
     * playing and any other option toggles play/pause.
     */
    public void playMusicInSet(MusicSet set, List<Music> musics, Music music, int option) {
        playMusic(musics, music, option);
    }

    /** The queue becomes list (null: keep the queue) and the tapped song plays. */
    public void playMusic(List<Music> list, Music music, int option) {
        if (music == null) {
            return;
        }
        if (list == null) {
            playMusicInList(null, music);
            return;
        }
        int position = list.indexOf(music);
        if (position < 0) {
            return;
        }
        if (isSameQueue(list) && music.equals(getCurrentMusic())) {
            if (option == 1) {
                play();
            } else {
                playOrPause();
            }
            return;
        }
        playList(list, position, true);
    }

    /** Same as playMusic(list, music, option) for search results. */
    public void playMusicInListAt(List<Music> list, Music music, int option) {
        playMusic(list, music, option);
    }

    /** Plays the song: the entry in the queue when it is there, otherwise it is queued next. */
    public void playMusic(Music music, int option) {
        if (music == null) {
            return;
        }
        int position;
        synchronized (lock) {
            position = queue.indexOf(music);
        }
        if (position >= 0) {
            if (position == getPlayingIndex() && option != 1) {
                playOrPause();
            } else {
                playAt(null, position);
            }
            return;
        }
        appendMusicToNext(music);
        playAt(null, getPlayingIndex() + 1);
    }

    /** Plays the entry equal to music in list (null: the queue). */
    public void playMusicInList(List<Music> list, Music music) {
        if (list == null) {
            int position;
            synchronized (lock) {
                position = indexOfEntry(music);
            }
            if (position >= 0) {
                playAt(null, position);
            }
        } else {
            playList(list, list.indexOf(music), true);
        }
    }

    /** The queue becomes list (null: keep the queue) and the song at position plays. */
    public void playMusicList(List<Music> list, int position) {
        playAt(list, position);
    }

    /** Same as playMusicList; the option is how the call came (5: from a batch edit). */
    public void playMusicListAt(List<Music> list, int position, int option) {
        playAt(list, position);
    }

    /** The queue becomes list (null: keep the queue) and the song at position plays. */
    public void playAt(List<Music> list, int position) {
        if (list != null) {
            playList(list, position, true);
            return;
        }
        synchronized (lock) {
            if (position < 0 || position >= queue.size()) {
                return;
            }
        }
        moveTo(position, true, true);
    }

    private void playList(List<Music> list, int position, boolean start) {
        if (list == null || list.isEmpty()) {
            return;
        }
        synchronized (lock) {
            queue.clear();
            for (Music music : list) {
                queue.add(music.copyWithNewId());
            }
            history.clear();
            shufflePlayed.clear();
            index = -1;
        }
        notifyQueueChanged();
        moveTo(Math.max(0, Math.min(position, list.size() - 1)), start, true);
    }

    private boolean isSameQueue(List<Music> list) {
        synchronized (lock) {
            return queue.equals(list);
        }
    }

    /** Puts the song right after the current one. */
    public void appendMusicToNext(Music music) {
        appendMusicsToNext(Collections.singletonList(music));
    }

    /** Puts the songs right after the current one, in their order. */
    public void appendMusicsToNext(List<Music> musics) {
        insertMusics(musics, true);
    }

    /** Same as appendMusicsToNext (the set menu's play next). */
    public void playNext(List<Music> musics) {
        appendMusicsToNext(musics);
    }

    /** Adds the song at the end of the queue. */
    public void appendMusic(Music music) {
        appendMusics(Collections.singletonList(music));
    }

    /** Adds the songs at the end of the queue. */
    public void appendMusics(List<Music> musics) {
        insertMusics(musics, false);
    }

    /** Adds copies of the songs after the current one or at the end; an empty queue starts on the first. */
    private void insertMusics(final List<Music> musics, final boolean afterCurrent) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean wasEmpty;
                synchronized (lock) {
                    wasEmpty = queue.isEmpty();
                    int at = afterCurrent ? index + 1 : queue.size();
                    for (Music music : musics) {
                        queue.add(at++, music.copyWithNewId());
                    }
                    if (wasEmpty) {
                        index = 0;
                    }
                }
                notifyQueueChanged();
                if (wasEmpty) {
                    moveTo(0, false, true);
                }
            }
        });
    }

    /** Same as appendMusics. */
    public void addToQueue(List<Music> musics) {
        appendMusics(musics);
    }

    /** Removes one queue entry (by its temp id; by song when it has none). */
    public void removeMusic(Music music) {
        if (music != null) {
            removeEntries(Collections.singletonList(music), music.getTempId() != 0);
        }
    }

    /** Removes the queue entry at position. */
    public void removeMusicAt(int position) {
        Music music;
        synchronized (lock) {
            if (position < 0 || position >= queue.size()) {
                return;
            }
            music = queue.get(position);
        }
        removeEntries(Collections.singletonList(music), true);
    }

    /** Removes the queue entries given by temp id (copies from getMusicList keep it). */
    public void removeMusicList(List<Music> musics) {
        removeEntries(musics, true);
    }

    /** Removes every entry of these songs from the queue (they were hidden or deleted). */
    public void removeMusics(List<Music> musics) {
        removeEntries(musics, false);
    }

    /** Removes every queue entry whose file lies in the folder (the folder was hidden). */
    public void removeMusicInFolder(String folder) {
        if (folder != null) {
            onFoldersHidden(Collections.singletonList(folder));
        }
    }

    /** Removes every queue entry whose file lies in one of the folders; the lists reload. */
    public void onFoldersHidden(List<String> folders) {
        List<Music> gone = new ArrayList<>();
        synchronized (lock) {
            for (Music music : queue) {
                String path = MusicPlayService.getPath(music);
                if (path == null) {
                    continue;
                }
                for (String folder : folders) {
                    if (folder != null && path.startsWith(folder.endsWith("/") ? folder : folder + "/")) {
                        gone.add(music);
                        break;
                    }
                }
            }
        }
        removeEntries(gone, true);
        notifyDataChanged();
    }

    /** The songs were hidden: their entries leave the queue, and the lists reload. */
    public void onMusicsHidden(List<Music> musics) {
        removeMusics(musics);
        notifyDataChanged();
    }

    /** Empties the queue and stops. */
    public void clearQueue() {
        removeEntries(getMusicList(false), true);
    }

    private void removeEntries(final Collection<Music> musics, final boolean byEntry) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean currentRemoved = false;
                boolean removedAny = false;
                boolean empty;
                synchronized (lock) {
                    Music current = index >= 0 && index < queue.size() ? queue.get(index) : null;
                    int removedBefore = 0;
                    for (int i = queue.size() - 1; i >= 0; i--) {
                        Music entry = queue.get(i);
                        if (!matches(musics, entry, byEntry)) {
                            continue;
                        }
                        removedAny = true;
                        queue.remove(i);
                        shufflePlayed.remove(entry.getTempId());
                        history.remove(Integer.valueOf(entry.getTempId()));
                        if (entry == current) {
                            currentRemoved = true;
                        } else if (i < index) {
                            removedBefore++;
                        }
                    }
                    if (!removedAny) {
                        return;
                    }
                    index -= removedBefore;
                    empty = queue.isEmpty();
                    if (empty) {
                        index = -1;
                    } else if (index >= queue.size()) {
                        // The last entry was current and removed: go on from the start.
                        index = 0;
                    }
                }
                notifyQueueChanged();
                if (empty) {
                    resetPlayback();
                } else if (currentRemoved) {
                    moveTo(getPlayingIndex(), isPlaying() || playWhenPrepared, true);
                }
            }
        });
    }

    private static boolean matches(Collection<Music> musics, Music entry, boolean byEntry) {
        for (Music music : musics) {
            if (byEntry ? music.getTempId() == entry.getTempId() && music.getMusicId() == entry.getMusicId()
                    : music.getMusicId() == entry.getMusicId()) {
                return true;
            }
        }
        return false;
    }

    /** Moves the queue entry at from to position to (a drag in the queue list). */
    public void swapMusic(int from, int to) {
        synchronized (lock) {
            if (from < 0 || to < 0 || from >= queue.size() || to >= queue.size() || from == to) {
                return;
            }
            Music current = index >= 0 ? queue.get(index) : null;
            queue.add(to, queue.remove(from));
            index = current == null ? -1 : queue.indexOf(current);
            // indexOf matches by song; find the very entry when a song is queued twice.
            for (int i = 0; current != null && i < queue.size(); i++) {
                if (queue.get(i) == current) {
                    index = i;
                    break;
                }
            }
        }
        saveQueue();
        saveProgress(getPlayPosition());
    }

    /** Forgets which songs shuffle has played and the previous-song history. */
    public void clearHistory() {
        synchronized (lock) {
            history.clear();
            shufflePlayed.clear();
        }
    }

    /**
     * Copies the library's new information (titles, favourite ...) into the queue entries of these
     * songs and tells the screens.
     */
    public void updateMusics(final List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                boolean currentChanged = false;
                synchronized (lock) {
                    for (int i = 0; i < queue.size(); i++) {
                        Music entry = queue.get(i);
                        for (Music music : musics) {
                            if (music.getMusicId() == entry.getMusicId() && music != entry) {
                                copyInfo(music, entry);
                                changed = true;
                                currentChanged |= i == index;
                            }
                        }
                    }
                }
                if (changed) {
                    saveQueue();
                    if (currentChanged) {
                        notifyMusicChanged();
                    }
                    updateRemoteState();
                }
            }
        });
    }

    /**
     * Lets the updater change queue entries (it returns true for each entry it changed); then the
     * queue is saved, the screens are told and done runs.
     */
    public void updateMusicBy(final ItemUpdater.Callback updater, final Runnable done) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                boolean currentChanged = false;
                synchronized (lock) {
                    for (int i = 0; i < queue.size(); i++) {
                        if (updater.accept(queue.get(i), i)) {
                            changed = true;
                            currentChanged |= i == index;
                        }
                    }
                }
                if (changed) {
                    saveQueue();
                    if (currentChanged) {
                        notifyMusicChanged();
                    }
                    updateRemoteState();
                }
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    // ---------------------------------------------------------------- favourite

    /**
     * Switches the song's favourite mark, in the library and on every queue entry of it. Returns
     * the new state (true: now a favourite).
     */
    public boolean toggleFavorite(Music music) {
        if (music == null || !music.isValid()) {
            return false;
        }
        final boolean favorite = !music.isFavorite();
        music.setFavorite(favorite);
        // The screens show the favourite from the status (Music.isActive), as read from the library.
        music.setActive(favorite);
        final Music target = music.copy();
        MusicDataManager.getInstance().addToFavorite(Collections.singletonList(target), favorite ? 1 : 0);
        boolean current = false;
        synchronized (lock) {
            for (int i = 0; i < queue.size(); i++) {
                Music entry = queue.get(i);
                if (entry.getMusicId() == music.getMusicId()) {
                    entry.setFavorite(favorite);
                    entry.setActive(favorite);
                    current |= i == index;
                }
            }
        }
        saveQueue();
        if (current) {
            notifyMusicChanged();
        }
        notifyDataChanged();
        updateRemoteState();
        return favorite;
    }

    // ---------------------------------------------------------------- play mode

    public PlayMode getAudioMode() {
        return playMode;
    }

    /** Sets and saves the play mode; listeners get onPlayModeChanged. */
    public void setAudioMode(PlayMode mode) {
        if (mode == null || mode.equals(playMode)) {
            return;
        }
        boolean shuffleChanged = mode.isRandom() != playMode.isRandom();
        playMode = mode;
        MusicPreferences.getInstance().setLoopMode(mode.getLoopMode());
        MusicPreferences.getInstance().setRandomMode(mode.getShuffleMode());
        if (shuffleChanged) {
            clearHistory();
        }
        for (MusicStateListener listener : listeners) {
            listener.onPlayModeChanged(mode.getLoopMode());
        }
        updateRemoteState();
    }

    // ---------------------------------------------------------------- transport

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** True while the current song is being prepared to play. */
    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /** The position in the current song, in milliseconds. */
    public int getPlayPosition() {
        if (player != null && prepared) {
            try {
                return player.getCurrentPosition();
            } catch (IllegalStateException e) {
                return pendingSeek;
            }
        }
        return pendingSeek;
    }

    /** The player's audio session, for the visualizer; 0 before the first song is loaded. */
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    /** The current song's length in milliseconds (from the player once prepared). */
    private int getDuration() {
        if (player != null && prepared) {
            try {
                return player.getDuration();
            } catch (IllegalStateException e) {
                return (int) getCurrentMusic().getDuration();
            }
        }
        return (int) getCurrentMusic().getDuration();
    }

    /** Starts or goes on with the current song. */
    public void play() {
        if (getListSize() == 0) {
            return;
        }
        VolumeController.getInstance().setResumeDialogPending(false);
        if (!requestFocus()) {
            return;
        }
        MusicPlayService.start(getContext());
        if (player != null && prepared) {
            if (pauseAfterFade || state != STATE_PLAYING) {
                pauseAfterFade = false;
                startFade(fadeSettings.isVolumeFade() && state != STATE_PLAYING ? 0f : fadeLevel, FADE_IN_MS);
            }
            player.start();
            applyPlaybackParams();
            setState(STATE_PLAYING);
        } else {
            playWhenPrepared = true;
            if (player == null || state != STATE_PREPARING) {
                prepareCurrent(pendingSeek);
            }
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (player != null && prepared && state == STATE_PLAYING) {
            if (fadeSettings.isVolumeFade()) {
                // Fade out first; fadeTask pauses at silence.
                if (!pauseAfterFade) {
                    pauseAfterFade = true;
                    fadeTarget = 0f;
                    fadeStep = -Math.max(fadeLevel, 0.01f) * FADE_STEP_MS / FADE_OUT_MS;
                    fadeTask.run();
                }
                return;
            }
            pauseNow();
        } else if (state == STATE_PREPARING) {
            setState(STATE_PAUSED);
        }
    }

    private void pauseNow() {
        if (player != null && prepared && state == STATE_PLAYING) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    /** Starts a fade from the level to full volume over duration ms. */
    private void startFade(float from, int duration) {
        handler.removeCallbacks(fadeTask);
        fadeLevel = from;
        fadeTarget = 1f;
        if (from >= 1f || duration <= 0) {
            fadeLevel = 1f;
            applyVolume();
            return;
        }
        fadeStep = (1f - from) * FADE_STEP_MS / duration;
        applyVolume();
        handler.postDelayed(fadeTask, FADE_STEP_MS);
    }

    /** Cross-fade: the last seconds of a song (fade duration) fade out as it nears its end. */
    private void fadeOutSongEnd(int position) {
        if (!fadeSettings.isCrossFade() || playMode.isLoopOne() || pauseAfterFade) {
            return;
        }
        int fade = fadeSettings.getFadeDuration();
        int left = getDuration() - position;
        if (fade > 0 && left >= 0 && left < fade) {
            handler.removeCallbacks(fadeTask);
            fadeLevel = Math.min(fadeLevel, left / (float) fade);
            applyVolume();
        }
    }

    /** The playback's fade settings (volume fade, gapless, cross-fade). */
    public FadeSettings getEqualizerSettings() {
        return fadeSettings;
    }

    public void playOrPause() {
        if ((isPlaying() && !pauseAfterFade) || (state == STATE_PREPARING && playWhenPrepared)) {
            pause();
        } else {
            play();
        }
    }

    /** Stops playing and gives up the player (the queue and position stay). */
    public void stopPlayback() {
        playWhenPrepared = false;
        int position = getPlayPosition();
        releasePlayer();
        pendingSeek = position;
        setState(STATE_IDLE);
        abandonFocus();
        MusicPlayService.stop(getContext());
    }

    /** Same as stopPlayback. */
    public void stop() {
        stopPlayback();
    }

    /**
     * Seeks to the position (ms) in the current song; with play true it also starts playing.
     */
    public void seekTo(int position, boolean play) {
        int duration = getDuration();
        int target = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        if (player != null && prepared) {
            player.seekTo(target);
            if (isPlaying() && !pauseAfterFade && fadeLevel < 1f) {
                startFade(fadeLevel, FADE_IN_MS);
            }
        } else {
            pendingSeek = target;
        }
        saveProgress(target);
        for (MusicStateListener listener : listeners) {
            listener.onProgress(target);
        }
        if (play && !isPlaying()) {
            play();
        }
    }

    /** Seeks forward (positive) or back (negative) by the step in milliseconds. */
    public void seekBy(int step, boolean play) {
        seekTo(getPlayPosition() + step, play);
    }

    /** The next song by the play mode (a tap on next always moves, also in loop one). */
    public void playNext() {
        int next = nextIndex(true);
        if (next >= 0) {
            moveTo(next, true, true);
        }
    }

    /** The previous song; restarts the current one when it has played a few seconds. */
    public void playPrevious() {
        if (getListSize() == 0) {
            return;
        }
        if (getPlayPosition() > PREVIOUS_RESTART_MS && prepared) {
            seekTo(0, true);
            return;
        }
        int previous = -1;
        synchronized (lock) {
            if (playMode.isRandom() && !history.isEmpty()) {
                int tempId = history.remove(history.size() - 1);
                previous = indexOfTempId(tempId);
            }
            if (previous < 0) {
                previous = index - 1 < 0 ? queue.size() - 1 : index - 1;
            }
        }
        moveTo(previous, true, false);
    }

    /**
     * The entry after the current one: by the loop mode and shuffle. byUser true ignores loop one
     * and the end of the queue in loop off (the user asked for the next song). -1: stop.
     */
    private int nextIndex(boolean byUser) {
        synchronized (lock) {
            int size = queue.size();
            if (size == 0) {
                return -1;
            }
            int loop = playMode.getLoopMode();
            if (!byUser && loop == PlayMode.LOOP_ONE && index >= 0) {
                return index;
            }
            if (playMode.isRandom()) {
                if (index >= 0) {
                    shufflePlayed.add(queue.get(index).getTempId());
                }
                List<Integer> left = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (!shufflePlayed.contains(queue.get(i).getTempId())) {
                        left.add(i);
                    }
                }
                if (left.isEmpty()) {
                    // Every entry had its turn: a new round, unless the queue plays only once.
                    if (!byUser && loop == PlayMode.LOOP_OFF) {
                        return -1;
                    }
                    shufflePlayed.clear();
                    for (int i = 0; i < size; i++) {
                        if (i != index || size == 1) {
                            left.add(i);
                        }
                    }
                }
                return left.get(random.nextInt(left.size()));
            }
            int next = index + 1;
            if (next >= size) {
                if (!byUser && loop == PlayMode.LOOP_OFF) {
                    return -1;
                }
                next = 0;
            }
            return next;
        }
    }

    /** Makes the entry at position current; start plays it, else it is only prepared. */
    private void moveTo(int position, boolean start, boolean remember) {
        synchronized (lock) {
            if (position < 0 || position >= queue.size()) {
                return;
            }
            if (remember && index >= 0 && index < queue.size() && index != position) {
                history.add(queue.get(index).getTempId());
            }
            index = position;
        }
        invalidTempId = -1;
        pendingSeek = 0;
        saveProgress(0);
        notifyMusicChanged();
        // Without the audio focus (a call is going on) the song is only made ready.
        playWhenPrepared = start && requestFocus();
        if (playWhenPrepared) {
            MusicPlayService.start(getContext());
        }
        prepareCurrent(0);
        countPlay();
    }

    private void countPlay() {
        if (!playWhenPrepared) {
            return;
        }
        Music music = getCurrentMusic();
        if (music.isValid()) {
            final Music played = music.copy();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MusicDataManager.getInstance().recordPlay(played);
                }
            });
        }
    }

    private void prepareCurrent(int seek) {
        Music music = getCurrentMusic();
        String path = MusicPlayService.getPath(music);
        releasePlayer();
        pendingSeek = seek;
        if (!music.isValid() || path == null) {
            setState(STATE_IDLE);
            return;
        }
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            }
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p == player) {
                        onPlayerPrepared();
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p == player) {
                        onPlayerCompleted();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == player) {
                        onPlayerError(what, extra);
                    }
                    return true;
                }
            });
            mp.setDataSource(path);
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + path, e);
            onPlayerError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void onPlayerPrepared() {
        prepared = true;
        errorsInRow = 0;
        applyVolume();
        if (pendingSeek > 0) {
            player.seekTo(pendingSeek);
        }
        if (playWhenPrepared) {
            if (startedByCompletion && fadeSettings.isCrossFade()) {
                startFade(0f, fadeSettings.getFadeDuration());
            } else {
                startFade(fadeSettings.isVolumeFade() ? 0f : 1f, FADE_IN_MS);
            }
            startedByCompletion = false;
            player.start();
            applyPlaybackParams();
            setState(STATE_PLAYING);
        } else {
            startedByCompletion = false;
            setState(STATE_PAUSED);
        }
    }

    private void onPlayerCompleted() {
        if (sleepState == SLEEP_WAIT_SONG_END) {
            saveProgress(0);
            finishSleepTimer();
            return;
        }
        int next = nextIndex(false);
        if (next < 0) {
            // Loop off reached the end of the queue: stop at the start of the last song.
            playWhenPrepared = false;
            if (player != null) {
                player.seekTo(0);
            }
            pendingSeek = 0;
            setState(STATE_PAUSED);
            saveProgress(0);
            return;
        }
        startedByCompletion = true;
        moveTo(next, true, next != getPlayingIndex());
    }

    private void onPlayerError(int what, int extra) {
        Log.w(TAG, "player error " + what + "/" + extra);
        invalidTempId = getCurrentMusic().getTempId();
        releasePlayer();
        errorsInRow++;
        boolean wasPlaying = playWhenPrepared;
        setState(STATE_ERROR);
        if (wasPlaying && errorsInRow < Math.min(MAX_ERRORS_IN_ROW, getListSize())) {
            // Skip the song that cannot be played.
            final int next = nextIndex(true);
            if (next >= 0 && next != getPlayingIndex()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        moveTo(next, true, true);
                    }
                });
                return;
            }
        }
        playWhenPrepared = false;
    }

    private void releasePlayer() {
        prepared = false;
        pauseAfterFade = false;
        handler.removeCallbacks(fadeTask);
        if (player != null) {
            MediaPlayer old = player;
            player = null;
            try {
                old.reset();
            } catch (IllegalStateException ignored) {
            }
            old.release();
        }
    }

    /** Playback stopped because nothing is left to play. */
    private void resetPlayback() {
        playWhenPrepared = false;
        releasePlayer();
        pendingSeek = 0;
        setState(STATE_IDLE);
        abandonFocus();
        for (MusicStateListener listener : listeners) {
            listener.onPlaybackReset();
        }
        notifyMusicChanged();
        MusicPlayService.stop(getContext());
    }

    /**
     * The app is closing: saves the queue and position, stops the player and the service, and drops
     * this controller; the next getInstance() builds one from the saved state.
     */
    public void release() {
        int position = getPlayPosition();
        saveQueue();
        saveProgress(position);
        playWhenPrepared = false;
        releasePlayer();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        abandonFocus();
        MusicPlayService.stop(getContext());
        synchronized (AudioController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Redraws the notification (and whatever else shows the player's state outside the app). */
    public void updateRemoteState() {
        MusicPlayService.sendAction(getContext(), MusicPlayService.ACTION_UPDATE_NOTIFICATION);
    }

    // ---------------------------------------------------------------- volume, speed, focus

    private void applyVolume() {
        if (player != null) {
            // Ducked (another app speaks briefly): play on quietly.
            float v = fadeLevel * (ducked ? 0.2f : 1.0f) * replayGain.getVolume();
            EqualizerManager balance = EqualizerManager.getInstance();
            player.setVolume(v * balance.getChannelVolume(true), v * balance.getChannelVolume(false));
        }
    }

    /**
     * Changes the replay gain settings through editor (may be null) and sets the player's volume
     * again when they changed, or always with force (e.g. a new balance).
     */
    public void applyEffect(ReplayGain.Editor editor, boolean force) {
        if ((editor != null && editor.edit(replayGain)) || force) {
            applyVolume();
        }
    }

    /** Sets and saves the playback speed (1 = normal). */
    public void setSpeed(float speed) {
        MusicPreferences.getInstance().setPlaySpeed(speed);
        applyPlaybackParams();
    }

    private void applyPlaybackParams() {
        if (player == null || !prepared || Build.VERSION.SDK_INT < 23) {
            return;
        }
        float speed = MusicPreferences.getInstance().getPlaySpeed();
        float pitch = MusicPreferences.getInstance().getPlayPitch();
        // Speed and pitch of 1 are set too, so a reset to normal takes effect at once.
        if (speed <= 0f || pitch <= 0f) {
            return;
        }
        try {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            if (!playing) {
                // setPlaybackParams starts a paused player.
                player.pause();
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "speed not applied", e);
        }
    }

    /**
     * Simultaneous play: with it on, the app neither takes the audio focus nor yields it, so its
     * music plays along with other apps' sound.
     */
    public void setSimultaneousPlay(boolean simultaneous) {
        MusicPreferences.getInstance().putBoolean("simultaneous_play", simultaneous);
        if (simultaneous) {
            abandonFocus();
        } else if (isPlaying()) {
            requestFocus();
        }
    }

    private boolean requestFocus() {
        if (hasFocus || MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
            return true;
        }
        Context context = getContext();
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return true;
        }
        int result;
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .setOnAudioFocusChangeListener(focusListener, handler)
                    .build();
            focusRequest = request;
            result = am.requestAudioFocus(request);
        } else {
            result = am.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return hasFocus;
    }

    private void abandonFocus() {
        if (!hasFocus) {
            return;
        }
        hasFocus = false;
        Context context = getContext();
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && focusRequest instanceof AudioFocusRequest) {
            am.abandonAudioFocusRequest((AudioFocusRequest) focusRequest);
        } else {
            am.abandonAudioFocus(focusListener);
        }
    }

    /** The home-screen widgets' controller; from its first use on it redraws them on song and state changes. */
    public widget.WidgetManager getWidgetController() {
        return widget.WidgetManager.getInstance();
    }

    public widget.WidgetManager getRemoteController() {
        return getWidgetController();
    }

    // ---------------------------------------------------------------- sleep timer

    public void addSleepListener(PlayerListener listener) {
        if (listener != null && !sleepListeners.contains(listener)) {
            sleepListeners.add(listener);
        }
    }

    public void removeSleepListener(PlayerListener listener) {
        sleepListeners.remove(listener);
    }

    /**
     * Starts the sleep timer; 0 (or less) turns it off. At the end playback stops, or the app
     * closes, by MusicPreferences' after-timer operation; with "after the song" set, the playing
     * song is finished first.
     */
    public void startTimer(Context context, int amount, TimeUnit unit, SleepCallback callback) {
        int minutes = (int) unit.toMinutes(amount);
        handler.removeCallbacks(sleepTask);
        if (minutes <= 0) {
            endSleepTimer();
        } else {
            sleepMinutes = minutes;
            sleepDeadline = SystemClock.elapsedRealtime() + unit.toMillis(amount);
            sleepState = SLEEP_COUNTING;
            handler.post(sleepTask);
            dispatchSleepState();
        }
        if (callback != null) {
            callback.onSleepTimerSet(context, Math.max(0, minutes));
        }
    }

    /** Drops a stop that waits for the end of the current song (the timer is already over). */
    public void cancelSleepTimer() {
        if (sleepState == SLEEP_WAIT_SONG_END) {
            endSleepTimer();
        }
    }

    /** The minutes the running sleep timer was set to; 0 when none runs. */
    public int getSleepMinutes() {
        return sleepState == SLEEP_COUNTING || sleepState == SLEEP_WAIT_SONG_END ? sleepMinutes : 0;
    }

    /** SLEEP_COUNTING, SLEEP_WAIT_SONG_END, SLEEP_FINISHED or SLEEP_OFF. */
    public int getSleepTimerState() {
        return sleepState;
    }

    /** Milliseconds left on the sleep timer (0 when it does not count). */
    public long getRemainingTime() {
        return sleepState == SLEEP_COUNTING ? Math.max(0L, sleepDeadline - SystemClock.elapsedRealtime()) : 0L;
    }

    /** Tells the sleep listeners the timer's state again. */
    public void notifySleepListeners() {
        dispatchSleepState();
    }

    private void dispatchSleepState() {
        long remaining = getRemainingTime();
        for (PlayerListener listener : sleepListeners) {
            listener.onTimerStateChanged(sleepState, remaining);
        }
    }

    /** The timer stops: its listeners clear what they show (state SLEEP_FINISHED), then it is off. */
    private void endSleepTimer() {
        handler.removeCallbacks(sleepTask);
        sleepState = SLEEP_FINISHED;
        sleepMinutes = 0;
        dispatchSleepState();
        sleepState = SLEEP_OFF;
    }

    private void finishSleepTimer() {
        endSleepTimer();
        pause();
        if (MusicPreferences.getInstance().getAfterTimerOperation() != 0) {
            // Exit the player: every screen closes and the engine stops.
            AppManager.getInstance().exit();
            release();
        }
    }

    // ---------------------------------------------------------------- saved state

    private void saveProgress(int position) {
        int current = getPlayingIndex();
        MusicPreferences.getInstance().setMusicProgress(current, Math.max(0, position));
    }

    private void saveQueue() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        JSONArray array = new JSONArray();
        synchronized (lock) {
            for (Music music : queue) {
                array.put(toJson(music));
            }
        }
        context.getSharedPreferences(QUEUE_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_QUEUE, array.toString()).apply();
        saveProgress(getPlayPosition());
    }

    private void restoreQueue() {
        Context context = getContext();
        if (context == null || restored) {
            return;
        }
        restored = true;
        SharedPreferences prefs = context.getSharedPreferences(QUEUE_PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_QUEUE, null);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            synchronized (lock) {
                queue.clear();
                for (int i = 0; i < array.length(); i++) {
                    Music music = fromJson(array.getJSONObject(i));
                    music.setTempId(Music.nextTempId());
                    queue.add(music);
                }
                int[] progress = MusicPreferences.getInstance().getMusicProgress();
                index = queue.isEmpty() ? -1 : Math.max(0, Math.min(progress[0], queue.size() - 1));
                pendingSeek = queue.isEmpty() ? 0 : Math.max(0, progress[1]);
            }
        } catch (JSONException | NumberFormatException e) {
            Log.w(TAG, "saved queue unreadable", e);
        }
    }

    private static JSONObject toJson(Music music) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", music.getMusicId());
            object.put("title", music.getTitle());
            object.put("artist", music.getArtist());
            object.put("album", music.getAlbum());
            object.put("albumId", music.getAlbumId());
            object.put("path", music.getDisplayName());
            object.put("duration", music.getDuration());
            object.put("size", music.getSize());
            object.put("genres", music.getGenres());
            object.put("track", music.getTrackNumber());
            object.put("year", music.getYear());
            object.put("added", music.getDateAdded());
            object.put("modified", music.getDateModified());
            object.put("favorite", music.isFavorite());
            object.put("lyric", music.getLyricPath());
            object.put("cover", music.getCoverPath());
            object.put("coverIndex", music.getCoverIndex());
            object.put("playCount", music.getPlayCount());
        } catch (JSONException e) {
            Log.w(TAG, "song not saved", e);
        }
        return object;
    }

    private static Music fromJson(JSONObject object) {
        Music music = new Music(object.optInt("id", -1));
        music.setTitle(object.optString("title", ""));
        music.setArtist(object.optString("artist", ""));
        music.setAlbum(object.optString("album", ""));
        music.setAlbumId(object.optLong("albumId"));
        music.setDisplayName(object.optString("path", ""));
        music.setDuration(object.optLong("duration"));
        music.setSize(object.optLong("size"));
        music.setGenres(object.isNull("genres") ? null : object.optString("genres"));
        music.setTrackNumber(object.optInt("track"));
        music.setYear(object.optInt("year"));
        music.setDateAdded(object.optLong("added"));
        music.setDateModified(object.optLong("modified"));
        music.setFavorite(object.optBoolean("favorite"));
        music.setLyricPath(object.isNull("lyric") ? null : object.optString("lyric"));
        music.setCoverPath(object.isNull("cover") ? null : object.optString("cover"));
        music.setCoverIndex(object.optInt("coverIndex"));
        music.setPlayCount(object.optInt("playCount"));
        return music;
    }

    // ---------------------------------------------------------------- helpers

    private static Music copyEntry(Music music) {
        Music copy = music.copy();
        copy.setTempId(music.getTempId());
        return copy;
    }

    /** Copies what the library may have changed (not the ids) from source to the queue entry. */
    private static void copyInfo(Music source, Music entry) {
        int tempId = entry.getTempId();
        source.copyTo(entry);
        entry.setTempId(tempId);
    }

    private int indexOfEntry(Music music) {
        if (music == null) {
            return -1;
        }
        if (music.getTempId() != 0) {
            int i = indexOfTempId(music.getTempId());
            if (i >= 0) {
                return i;
            }
        }
        return queue.indexOf(music);
    }

    private int indexOfTempId(int tempId) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getTempId() == tempId) {
                return i;
            }
        }
        return -1;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
