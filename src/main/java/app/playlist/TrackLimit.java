package app.playlist;

import android.content.Context;

import app.dialog.builder.MusicPreferences;
import free.mediaplayer.mp3.audio.music.R;

/**
 * The most tracks a playlist takes, kept in the preferences; 0 means no limit.
 */
public class TrackLimit {
    /** The choices the settings offer. */
    public static final int[] CHOICES = {0, 100, 500, 1000, 2000};

    /** Posted after the limit changed. */
    public static class Event {
    }

    public static int getLimit() {
        return MusicPreferences.getInstance().getInt("playlist_track_limit", 0);
    }

    public static void setLimit(int limit) {
        MusicPreferences.getInstance().putInt("playlist_track_limit", limit);
    }

    /** The text of a limit: "No limit" or for example "500 tracks". */
    public static String getText(Context context, int limit) {
        return limit <= 0 ? context.getString(R.string.playlist_track_no_limit)
                : context.getString(R.string.playlist_track_limit_count, limit);
    }

    public static String getSummary(Context context) {
        return getText(context, getLimit());
    }
}
