/*
 * Shows one folder level as a list of folder rows and song rows, built from the FileNode items
 * that the caller passes to setItems. Each row type has its own holder. Clicks on a row, and on a
 * song row's menu button, go to one OnNodeClickListener together with the clicked view. The
 * adapter keeps the currently playing Music, read from AudioController at construction and updated
 * through setCurrentMusic, and uses it to show a play-state marker. Two payload strings let
 * callers refresh only the play marker or only the folder info text without a full rebind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.PlayStateView;
import com.lb.library.ListUtil;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.dialog.builder.BackupTextFormatter;
import app.music.folder.FileNode;
import app.music.folder.FolderNode;
import app.music.folder.MusicNode;
import app.music.folder.OnNodeClickListener;

import app.image.CoverLoader;
import cover.CoverOptions;

import java.util.List;

import app.theme.ThemeManager;
import util.StringUtil;
import util.ViewUtil;

public class DirectoryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    /**
     * Holds FileNode objects in display order; it is replaced as a whole by setItems and never
     * edited here.
     */
    private List items;
    private final Context context;
    private Music currentMusic;
    private OnNodeClickListener listener;

    public DirectoryAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
        currentMusic = AudioController.getInstance().getCurrentMusic();
    }

    /**
     * Sends the updateDes payload to every row, so only folder rows redraw their info line; song
     * rows ignore this payload.
     */
    public void refreshDescriptions() {
        notifyItemRangeChanged(0, getItemCount(), "updateDes");
    }

    /**
     * The updateState payload makes song rows compare against the new Music and show or hide their
     * marker, without reloading titles or covers.
     */
    public void setCurrentMusic(Music currentMusic) {
        this.currentMusic = currentMusic;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    @Override
    public int getItemCount() {
        return ListUtil.getSize(items);
    }


    // 0: folder, 1: music
    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder and both onBindViewHolder methods rely on this mapping to pick and
        // cast the holder.
        return ((FileNode) items.get(position)).isFolder() ? 0 : 1;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnNodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // A payload update only touches the matching holder type, so a song row receiving only
        // updateDes is left as it is. Any other payload list, including an empty one, falls
        // through to the default, which runs the full bind.
        if (payloads.contains("updateState") || payloads.contains("updateDes")) {
            if (holder.getItemViewType() == 1 && payloads.contains("updateState")) {
                ((DirectoryMusicViewHolder) holder).refreshState();
            }
            if (holder.getItemViewType() == 0 && payloads.contains("updateDes")) {
                ((DirectorySetViewHolder) holder).refreshArtist();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new DirectorySetViewHolder(inflater.inflate(R.layout.activity_directory_set_item, parent, false));
        } else {
            return new DirectoryMusicViewHolder(inflater.inflate(R.layout.activity_directory_music_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileNode item = (FileNode) items.get(position);
        // This is the same isFolder test as getItemViewType, so each cast matches the holder
        // created for this view type.
        if (item.isFolder()) {
            ((DirectorySetViewHolder) holder).bindSet((FolderNode) item);
        } else {
            ((DirectoryMusicViewHolder) holder).bindMusic((MusicNode) item);
        }
    }

    private class DirectorySetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView;
        private TextView titleView, artistView;
        private FolderNode item;

        public DirectorySetViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyItemTheme(itemView);
        }

        void bindSet(FolderNode item) {
            this.item = item;
            titleView.setText(item.getName());
            // item must be assigned before refreshArtist, which reads it; later payload refreshes
            // reuse this stored node.
            refreshArtist();
            int cover = item.getIcon();
            // A zero icon falls back to the default folder resource from CoverOptions.
            if (cover == 0) {
                cover = CoverOptions.getDefaultFolderRes();
            }
            CoverLoader.displayResource(albumView, cover);
        }

        public void refreshArtist() {
            // The info text stays empty until the folder reports isLoaded; refreshDescriptions
            // fills it in later without a full rebind.
            if (item.isLoaded()) {
                artistView.setText(BackupTextFormatter.formatFolderInfo(item));
            } else {
                artistView.setText("");
            }
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNodeClick(item, v);
            }
        }
    }

    private class DirectoryMusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView albumView, menuView;
        private TextView titleView, artistView;
        private MusicNode item;
        private PlayStateView stateView;

        public DirectoryMusicViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            stateView = itemView.findViewById(R.id.music_item_state);


            itemView.setOnClickListener(this);
            // The row and the menu button share this handler; the listener receives the clicked
            // view and can tell a row tap from a menu tap.
            menuView.setOnClickListener(this);
            ThemeManager.getInstance().applyItemTheme(itemView);

        }


        void bindMusic(MusicNode item) {
            this.item = item;
            titleView.setText(item.getName());
            artistView.setText(MusicUtil.formatSize(artistView.getContext(), item.getMusic().getSize()));
            refreshState();
            CoverLoader.displayMusicCover(albumView, item.getMusic(), 3);
        }

        void refreshState() {
            // The marker shows only when currentMusic equals this row's Music under
            // StringUtil.isEqual.
            boolean selected = StringUtil.isEqual(currentMusic, item.getMusic());
            ViewUtil.setHidden(stateView, !selected);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNodeClick(item, v);
            }
        }
    }
}
