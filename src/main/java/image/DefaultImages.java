package image;

import free.mediaplayer.mp3.audio.music.R;

/** Icons of the folder browsers' rows. */
public class DefaultImages {

    public static int getFolderImage() {
        return R.drawable.cover_default_folder;
    }

    /** A folder's icon, else a (lyric) file's. */
    public static int getDefaultIcon(boolean folder) {
        return folder ? getFolderImage() : R.drawable.lyric_file_icon;
    }
}
