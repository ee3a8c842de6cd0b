package app.image;

import android.widget.ImageView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import cover.CoverOptions;
import image.ImageLoader;

/**
 * ImageLoader under the name the lists and menus use; here a set's cover takes a cover kind.
 */
public class CoverLoader extends ImageLoader {

    public static void loadMusicSetCover(ImageView view, MusicSet set, int kind) {
        loadSetCover(view, set, kind);
    }

    public static void displayMusic(ImageView view, Music music, CoverOptions options) {
        load(view, getArtworkModel(music), options.placeholderRes);
    }

    /** A folder has no cover of its own: its icon shows. */
    public static void displayFolder(ImageView view, CoverOptions options) {
        setResource(view, options.placeholderRes);
    }

    public static void displayResource(ImageView view, int res) {
        setResource(view, res);
    }
}
