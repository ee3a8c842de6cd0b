package notify;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.util.Log;

import com.lb.library.AppManager;
import com.prisario.mediaplayer.entity.MediaItem;

import app.sleep.PlayerManager;

/**
 * The media session of videos played as audio: the lock screen and headsets see the video's
 * title, frame and state, and their play/pause/next buttons reach the video player.
 */
public class PlaybackStateManager {
    private static final PlaybackStateManager INSTANCE = new PlaybackStateManager();
    private MediaSession session;
    /** The video the session's metadata describes. */
    private MediaItem metadataItem;

    public static PlaybackStateManager getInstance() {
        return INSTANCE;
    }

    /** Opens the session on first use and shows the player's current video and state in it. */
    public void update() {
        PlayerManager player = PlayerManager.getInstance();
        if (session == null && !open()) {
            return;
        }
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT)
                .setState(player.isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        player.getCurrentPosition(), 1f)
                .build());
        MediaItem item = player.getCurrentItem();
        if (item != null && !item.equals(metadataItem)) {
            setArtwork(item, null);
        }
    }

    /** The video's title, length and frame (null: none yet) as the session's metadata. */
    public void setArtwork(MediaItem item, Bitmap bitmap) {
        if (session == null) {
            return;
        }
        metadataItem = item;
        session.setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, item.getTitle())
                .putLong(MediaMetadata.METADATA_KEY_DURATION, item.getDuration())
                .putBitmap(MediaMetadata.METADATA_KEY_ART, bitmap)
                .build());
    }

    private boolean open() {
        try {
            session = new MediaSession(AppManager.getInstance().getContext(), "VideoAudio");
            session.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    PlayerManager.getInstance().play();
                }

                @Override
                public void onPause() {
                    PlayerManager.getInstance().pause();
                }

                @Override
                public void onSkipToNext() {
                    PlayerManager.getInstance().playNext(true);
                }
            });
            session.setActive(true);
            return true;
        } catch (RuntimeException e) {
            Log.w("PlaybackStateManager", "no media session", e);
            session = null;
            return false;
        }
    }

    /** Closes the session; the next update opens a new one. */
    public void release() {
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
            metadataItem = null;
        }
    }
}
