package image;

import free.mediaplayer.mp3.audio.music.R;

/** Icons of the folder browsers' rows. */
public class DefaultImages {

    public static int getFolderImage() {
        return R.drawable.cover_default_folder;
    }
}
