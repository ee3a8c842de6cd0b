package helper;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.lyric.entity.VideoSubtitleFile;

import free.mediaplayer.mp3.audio.music.R;

/** Builds the video sets and picks their placeholder art. */
public class MediaSetHelper {

    /** The set of all media of a kind (1: videos). */
    public static MediaSet createMediaSet(Context context, int mediaType) {
        return new MediaSet(-1, null);
    }

    /** Shown while a thumbnail loads: a folder picture for folders, a video picture otherwise. */
    public static int getPlaceholder(boolean folder, boolean audio) {
        return folder ? R.drawable.cover_default_folder : audio ? R.drawable.default_cover : R.drawable.default_pic_v;
    }

    /** The icon of a VideoSubtitleFile type: lyric files and subtitle files. */
    public static int getTypeIcon(int type) {
        return type == VideoSubtitleFile.TYPE_LYRIC ? R.drawable.lyric_file_icon : R.drawable.video_vector_subtitle;
    }

    /** Thumbnails fill their view; the placeholder shows while loading and when there is no frame. */
    public static RequestOptions getThumbnailOptions(boolean folder, boolean audio) {
        int res = getPlaceholder(folder, audio);
        return new RequestOptions().centerCrop().placeholder(res).error(res);
    }
}
