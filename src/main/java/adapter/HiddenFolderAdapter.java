/*
 * Shows the hidden folders and songs that FolderAdapter.updateData put in items, and lets each one
 * be shown again. A row's content depends on its type: a MusicSet shows a folder icon, its last
 * path segment, its full path and a song count; a Music shows its cover, title and artist. The
 * row's button clears the hidden flag through MusicDataManager on AsyncRunner, then calls
 * AudioController.notifyDataChanged. The row stays in items until updateData is called again.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;

import app.audio.AudioController;
import app.dialog.builder.BackupTextFormatter;
import app.image.CoverLoader;
import app.theme.ThemeManager;
import cover.CoverOptions;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import util.FileNames;

/** The hidden folders and songs; each row's button shows it in the library again. */
public class HiddenFolderAdapter extends FolderAdapter {
    private final BaseActivity activity;

    public HiddenFolderAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses this one layout, and the theme is applied once when the view is created.
        View view = activity.getLayoutInflater().inflate(R.layout.activity_hidden_folders_add_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, activity);
        // The plain holder caches no views, so onBindViewHolder looks them up on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        View view = holder.itemView;
        ImageView cover = view.findViewById(R.id.music_item_album);
        TextView title = view.findViewById(R.id.music_item_title);
        TextView artist = view.findViewById(R.id.music_item_artist);
        TextView des = view.findViewById(R.id.music_item_des);
        // The select icon serves as the unhide button, switched to the remove drawable.
        ImageView unhide = view.findViewById(R.id.music_item_select);
        unhide.setImageResource(R.drawable.vector_editor_remove);
        if (item instanceof MusicSet) {
            MusicSet set = (MusicSet) item;
            CoverLoader.displayFolder(cover, CoverOptions.forFolder(FileNames.getFolderIcon(set.getPath())));
            // For example, the path "/sdcard/Music/Rock" shows "Rock" as the title, with the full
            // path on the line below.
            title.setText(new File(set.getPath()).getName());
            artist.setText(set.getPath());
            des.setText(BackupTextFormatter.formatCount(set.getMusicCount()));
        } else {
            Music music = (Music) item;
            CoverLoader.displayMusic(cover, music, CoverOptions.forMusic(-1));
            title.setText(music.getTitle());
            artist.setText(music.getArtist());
            // Cleared so that a recycled view which last showed a folder does not keep that
            // folder's count.
            des.setText("");
        }
        // Set again on each bind and capturing this position's item, so a recycled row acts on
        // what it now shows. The data change runs off the calling thread.
        unhide.setOnClickListener(v -> AsyncRunner.execute(() -> {
            if (item instanceof MusicSet) {
                MusicDataManager.getInstance().setMusicSetHidden((MusicSet) item, false);
            } else {
                MusicDataManager.getInstance().setMusicHidden((Music) item, false);
            }
            AudioController.getInstance().notifyDataChanged();
        }));
    }
}
