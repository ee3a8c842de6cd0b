package cliptarget;

import android.content.Intent;
import android.net.Uri;

import com.lb.library.AppManager;
import com.prisario.music.entity.Music;

import java.io.File;

/** Before Android 11: the clip is written as a plain file and the media scanner is asked by broadcast. */
public class FileOutput extends OutputTarget {

    public FileOutput(Music music) {
        super(music);
    }

    @Override
    protected void scan(File file) {
        AppManager.getInstance().getContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
