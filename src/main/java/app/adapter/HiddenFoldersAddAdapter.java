/*
 * Lists either music folders or single songs so the user can tick entries, and leaves cover
 * loading to a concrete subclass. The int mode picks the content, 0 for folders and 1 for songs,
 * and it is also the single view type. Callers first call setMode, which clears the lists and
 * stores the keyword, and then call the setter for that mode: setMusicSetList does nothing unless
 * mode is 0, and setMusicList does nothing unless mode is 1. Source data is wrapped into
 * HiddenItem objects in allItems and copied into visibleItems through the keyword filter. Ticked
 * entries collect in selectedItems.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import free.mediaplayer.mp3.audio.music.R;

import app.audio.MusicUtil;
import app.dialog.builder.BackupTextFormatter;

import hidden.HiddenFolderItem;
import hidden.HiddenItem;
import hidden.HiddenMusicItem;
import app.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class HiddenFoldersAddAdapter extends RecyclerView.Adapter {
    private String keyword;
    /**
     * allItems holds every wrapped entry for the current mode, and visibleItems is the filtered
     * subset that is shown. selectedItems is returned directly by getSelectedItems, so callers see
     * later ticks.
     */
    private final List allItems;
    private final List visibleItems;
    private final List selectedItems;
    private int mode;
    private int highlightColor;
    protected LayoutInflater inflater;
    protected final BaseActivity activity;
    private SelectionCountListener selectionListener;

    public HiddenFoldersAddAdapter(BaseActivity activity) {
        mode = 0;
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        allItems = new ArrayList();
        selectedItems = new ArrayList();
        visibleItems = new ArrayList();
        highlightColor = ThemeManager.getInstance().getCurrentTheme().getAccentColor();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mode;
    }

    /**
     * Rebuilds visibleItems from allItems without notifying; each caller calls
     * notifyDataSetChanged itself. A null or empty keyword keeps every item. Otherwise only items
     * whose matches(keyword) returns true remain, in their original order.
     */
    public void filter(String keyword) {
        visibleItems.clear();

        if (TextUtils.isEmpty(keyword)) {
            visibleItems.addAll(allItems);
            return;
        }

        for (HiddenItem item : (List<HiddenItem>) allItems) {
            if (item.matches(keyword)) {
                visibleItems.add(item);
            }
        }
    }

    /**
     * Hook for subclasses that need a different holder; viewType is the current mode.
     */
    protected HiddenFolderItemViewHolder newItemViewHolder(View itemView, int viewType) {
        return new HiddenFolderItemViewHolder(itemView);
    }

    public List getSelectedItems() {
        return selectedItems;
    }

    public int getMode() {
        return mode;
    }

    public void updateKeyword(String keyword) {
        // 只有歌曲才支持搜索
        if (mode == 1) {
            // The keyword is stored because bind also uses it to highlight matches, not only for
            // filtering.
            this.keyword = keyword;
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setSelectionListener(SelectionCountListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HiddenFolderItemViewHolder itemViewHolder = (HiddenFolderItemViewHolder) holder;
        HiddenItem item = (HiddenItem) visibleItems.get(position);
        itemViewHolder.bind(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = newItemViewHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false), viewType);
        ThemeManager.getInstance().applyTheme(itemViewHolder.itemView, activity);
        return itemViewHolder;
    }

    public void setMusicList(List data) {
        // 刷新歌曲列表
        if (mode == 1) {
            // Both lists are cleared before rebuilding, and a null list leaves the adapter empty.
            // The stored keyword is applied again, so a search that was active still narrows the
            // new data.
            allItems.clear();
            visibleItems.clear();
            if (data != null) {
                for (Music music : (List<Music>) data) {
                    allItems.add(new HiddenMusicItem(music));
                }
            }
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    public void setMusicSetList(List data) {
        // 刷新歌曲文件夹
        if (mode == 0) {
            allItems.clear();
            visibleItems.clear();
            if (data != null) {
                for (MusicSet musicSet : (List<MusicSet>) data) {
                    allItems.add(new HiddenFolderItem(musicSet));
                }
            }
            filter(keyword);
            notifyDataSetChanged();
        }
    }

    protected abstract void loadMusicCover(ImageView view, Music music);

    protected abstract void loadMusicSetCover(ImageView view, MusicSet set);

    public class HiddenFolderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView, selectView;
        TextView titleView, artistView, desView;
        HiddenItem item;

        public HiddenFolderItemViewHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            selectView = itemView.findViewById(R.id.music_item_select);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void bind(HiddenItem item) {
            this.item = item;
            if (item instanceof HiddenFolderItem) {
                final MusicSet set = ((HiddenFolderItem) item).getMusicSet();
                loadMusicSetCover(albumView, set);
                // The title is the last path segment: a set path /sdcard/Music/Rock shows Rock,
                // with the full path on the second line.
                titleView.setText(new File(set.getPath()).getName());
                artistView.setText(set.getPath());
                desView.setText(BackupTextFormatter.formatCount(set.getMusicCount()));
                desView.setVisibility(View.VISIBLE);
            } else {
                final Music music = ((HiddenMusicItem) item).getMusic();
                loadMusicCover(albumView, music);
                // Song rows highlight the keyword in the accent color read at construction; folder
                // rows have no highlight.
                titleView.setText(MusicUtil.highlightText(music.getTitle(), keyword, highlightColor));
                artistView.setText(MusicUtil.highlightText(item.getDescription(), keyword, highlightColor));
                desView.setText(MusicUtil.formatTime(music.getTrackNumber()));
                desView.setVisibility(View.VISIBLE);
            }
            // The tick state is read from selectedItems on each bind, so a recycled holder does
            // not keep the previous row's tick.
            boolean contains = selectedItems.contains(item);
            selectView.setSelected(contains);
        }

        @Override
        public void onClick(View v) {
            // Toggles the tick first, then mirrors it in selectedItems and reports the new total;
            // ticking a third entry reports 3.
            selectView.setSelected(!selectView.isSelected());
            if (selectView.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }

            if(selectionListener != null) {
                selectionListener.onSelectedCountChanged(selectedItems.size());
            }
        }

    }

    public void setMode(int mode, String keyword) {
        this.mode = mode;
        this.keyword = keyword;
        // Clears the data but not selectedItems, so earlier picks stay counted across mode
        // switches.
        allItems.clear();
        visibleItems.clear();
        notifyDataSetChanged();
    }

}
