package cliptarget;

import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;

import util.FileNames;

/**
 * Android 11 and later: the clip is added to MediaStore through MediaScannerConnection, with the
 * MIME type of the song it was cut from.
 */
public class MediaStoreOutput extends OutputTarget {
    private final File source;

    public MediaStoreOutput(Music music, File source) {
        super(music);
        this.source = source;
    }

    @Override
    protected void scan(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileNames.getExtension(source.getName(), false));
        MediaScannerConnection.scanFile(AppManager.getInstance().getContext(),
                new String[]{file.getAbsolutePath()}, new String[]{mime}, null);
    }
}
