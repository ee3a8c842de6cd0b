/*
 * Supplies the covers for the hidden-items picker: songs load through CoverLoader.displayMusic
 * with CoverOptions.forMusic(-1), and folders show an icon that FileNames picks from the folder
 * path.
 */
package app.adapter;

import android.widget.ImageView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.image.CoverLoader;
import cover.CoverOptions;
import util.FileNames;

public class HiddenFoldersCoverAdapter extends HiddenFoldersAddAdapter {
    public HiddenFoldersCoverAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void loadMusicCover(ImageView view, Music music) {
        CoverLoader.displayMusic(view, music, CoverOptions.forMusic(-1));
    }

    @Override
    protected void loadMusicSetCover(ImageView view, MusicSet musicSet) {
        CoverLoader.displayFolder(view, CoverOptions.forFolder(FileNames.getFolderIcon(musicSet.getPath())));
    }
}
