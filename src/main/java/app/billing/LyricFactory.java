/*
 * Static factory points for lyric features: the lyric drawer is always a TimeIndicator, search
 * items are created without arguments, and starting a search opens ActivityLrcNetSearch for the
 * given music.
 */
package app.billing;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import lrcsearch.LrcSearchItem;

import app.lyric.LyricIndicator;
import app.lyric.TimeIndicator;

public abstract class LyricFactory {
    public static LyricIndicator createLyricDrawer() {
        return new TimeIndicator();
    }

    public static LrcSearchItem createLyricSearchItem(String title, String artist, long duration) {
        // The title, artist and duration arguments are not passed to the new item.
        return new LrcSearchItem();
    }

    public static void startLyricSearch(BaseActivity activity, Music music, String raw) {
        ActivityLrcNetSearch.start(activity, music, raw);
    }
}
